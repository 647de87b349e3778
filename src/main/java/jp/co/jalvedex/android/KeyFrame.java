package jp.co.jalvedex.android;

/**
 * One part's values at one frame; position, rotation, scale and opacity are stored multiplied by
 * the animation scale.
 */
final class KeyFrame
{
	int partIndex; //描画順の並べ替えに使い、使用後は最大値に置き換える
	int posX;
	int posY;
	int rotation;
	int scaleX;
	int scaleY;
	int opacity;
	boolean hidden;
	boolean flipX;
	boolean flipY;
	ColorKeyframe transform;
	QuadInterpolator image;
	int lineStart;
	int lineEnd;
	int depthOrder;
	int colorIndex;
	int blendMode;
	int maskIndex;
}
