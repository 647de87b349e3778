/*
 * Carries one part's per-frame values; the copy constructor copies every field, all primitives, so
 * changing a copy never touches the original it came from.
 */
package jp.co.jalvedex.android;

/**
 * One part's values at one frame in unscaled units, as FrameBuilder's inheritance pass compares
 * them.
 */
final class FrameValues
{
	float left;
	float top;
	float rotation;
	float sx;
	float sy;
	float opacity;
	boolean hidden;
	boolean flipX;
	boolean flipY;

	FrameValues() {}

	FrameValues(FrameValues other)
	{
		left = other.left;
		top = other.top;
		rotation = other.rotation;
		sx = other.sx;
		sy = other.sy;
		opacity = other.opacity;
		hidden = other.hidden;
		flipX = other.flipX;
		flipY = other.flipY;
	}
}
