/*
 * Removes the ad banner from the top layout, undoing what AddViewTask adds.
 */
package jp.co.jalvedex.android.taptapsumo;

/**
 * 広告除去タスク.
 */
final class RemoveViewTask implements Runnable {

    final MainView view;

    RemoveViewTask(MainView v) {
        view = v;
    }

    @Override
    public void run() {
        view.topLayout.removeView(view.adBanner);
    }

}
