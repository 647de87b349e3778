/*
 * One part's values at one frame; FrameBuilder reads and rewrites position, rotation, scale,
 * opacity, flips and priority.
 */
package jp.co.jalvedex.android;

final class KeyFrame
{
	int priority; //描画順の並べ替えに使い、使用後は最大値に置き換える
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
	int sourceX;
	int sourceY;
	int extraWidth;
	int extraHeight;
	int originOffsetX;
	int originOffsetY;
}
