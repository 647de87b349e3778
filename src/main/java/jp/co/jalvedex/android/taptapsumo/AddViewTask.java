package jp.co.jalvedex.android.taptapsumo;

/**
 * 広告表示タスク.
 */
final class AddViewTask implements Runnable {

    final MainView view;

    AddViewTask(MainView v) {
        view = v;
    }

    @Override
    public void run() {
        // Adds the banner unless an earlier task has: a view that already has a parent cannot be
        // added again until RemoveViewTask has run.
        if (view.topLayout.indexOfChild(view.adBanner) < 0) {
            view.topLayout.addView(view.adBanner);
        }
    }

}
