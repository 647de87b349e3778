/*
 * Builds per-frame keys and draw order from parsed part data. The constructor makes one
 * AnimationFrame per part. When any part has a link or a nonzero paletteSize, it rewrites the keys
 * of linked type 0 or 2 parts at each frame. It blends in the linked part's movement since frame 0
 * by each inherit flag and rate, and applies mirrored offsets, scale, rotation, opacity and
 * inherited hiding. Last it fills frameTable with each frame's parts sorted by key priority. Keys
 * hold values multiplied by scale, and blending works divided by scale.
 */
package jp.co.jalvedex.android;

final class FrameBuilder extends BaseAnimation
{
	int count;
	int scale;
	int fps;
	int totalFrames;
	/**
	 * One per part, indexed like info.parts; the constructor rewrites their keys and overwrites
	 * each priority while sorting.
	 */
	AnimationFrame nodes[];
	/**
	 * frameTable[frame][slot] is the part drawn in that slot: slot 0 always holds part 0, and the
	 * other slots hold parts 1 to count - 1 by ascending priority.
	 */
	int frameTable[][];
	
	/* package */ FrameBuilder(AnimParser info)
	{
		count = info.partCount;
		scale = info.scale;
		fps = info.fps;
		totalFrames = info.totalFrames;
		nodes = new AnimationFrame[count];
		for(int i = 0; i < count; i++)
		{
			AnimData data = info.parts[i];
			// Each part gets totalFrames + 1 keys, one per frame from 0 to totalFrames.
			nodes[i] = new AnimationFrame(data, totalFrames + 1, scale);
		}

		//フレーム・パーツの各値を決定
		boolean isEffect = false;
		for(int i = 0; i < info.partCount; i++)
		{
			// The inheritance pass runs only if some part has a parentId other than -1 or a
			// nonzero paletteSize.
			if(info.parts[i].parentId == -1 && info.parts[i].paletteSize == 0) continue;
			isEffect = true;
			break;
		}
		
		if(isEffect)
		{
			// Part 0 is never adjusted. A node's parentId names the linked part, -1 meaning
			// none.
			for(int part = 1; part < count; part++)
			{
				// Keys are rewritten in place, part by part in index order. A part linked to a
				// lower-numbered part therefore reads that part's rewritten keys, while one linked
				// to a higher-numbered part reads its loaded keys.
				if((nodes[part].type != 0 && nodes[part].type != 2) || nodes[part].parentId == -1) continue;
				for(int frame = 0; frame < totalFrames + 1; frame++)
				{
					KeyFrame key = nodes[part].keys[frame];

					// targetValue starts as the linked key at this frame and ends as this part's
					// result. subsetValue and subsetKeyValue hold the linked key at frame 0 and at
					// this frame, and their difference, weighted by a rate, is what gets
					// inherited.
					FrameValues targetValue = new FrameValues(); //大本のキー値
					FrameValues subsetValue = new FrameValues(); //開始時のキー値
					FrameValues subsetKeyValue = new FrameValues();

					// One-element holder for the flip-adjusted offset that passes from the flip
					// blocks to hoseiX and hoseiY.
					int temp[] = new int[1];
					AnimationFrame data = nodes[part];
					int ownId = data.id;
					int parentId = data.parentId;
					boolean found = false;
					//本来の親ID
					int ansID = parentId;
					// The match is by id, not index, among parts 1 and up of type 0 or 2. ansID
					// becomes the matching index, or else stays the raw parentId. A part linked to
					// its own id skips the lookup.
					if(parentId != -1 && parentId != ownId)
					{
						for(int i = 1; i < count; i++)
						{
							if(nodes[i].type != 0 && nodes[i].type != 2) continue;
							if(nodes[i].id == parentId)
							{
								targetValue.left = (float) nodes[i].keys[frame].posX / scale;
								targetValue.top = (float) nodes[i].keys[frame].posY / scale;
								targetValue.rotation = (float) nodes[i].keys[frame].rotation / scale;
								targetValue.sx = (float) nodes[i].keys[frame].scaleX / scale;
								targetValue.sy = (float) nodes[i].keys[frame].scaleY / scale;
								targetValue.opacity = (float) nodes[i].keys[frame].opacity / scale;
								targetValue.hidden = nodes[i].keys[frame].hidden;
								targetValue.flipX = nodes[i].keys[frame].flipX;
								targetValue.flipY = nodes[i].keys[frame].flipY;
								ansID = i;
								found = true;
								break;
							}
						}
					}
					// With no link found, the defaults are: no offset, scale 1, opacity 1, not
					// hidden or flipped.
					if(! found) // 見つからなかった場合は既定値
					{
						targetValue.left = 0;
						targetValue.top = 0;
						targetValue.rotation = 0;
						targetValue.sx = 1;
						targetValue.sy = 1;
						targetValue.opacity = 1;
						targetValue.hidden = false;
						targetValue.flipX = false;
						targetValue.flipY = false;
					}


					//エフェクトパーツの比較開始時の値
					AnimationFrame rep;
					// Snapshots come from nodes[ansID]: the matched index, or, with no match,
					// parentId read as an index.
					if(parentId != -1)
					{
						rep = nodes[ansID];
						subsetValue.left = (float) rep.keys[0].posX / scale;
						subsetKeyValue.left = (float) rep.keys[frame].posX / scale;
						subsetValue.top = (float) rep.keys[0].posY / scale;
						subsetKeyValue.top = (float) rep.keys[frame].posY / scale;
						subsetValue.rotation = (float) rep.keys[0].rotation / scale;
						subsetKeyValue.rotation = (float) rep.keys[frame].rotation / scale;
						subsetValue.sx= (float) rep.keys[0].scaleX / scale;
						subsetKeyValue.sx= (float) rep.keys[frame].scaleX / scale;
						subsetValue.sy= (float) rep.keys[0].scaleY / scale;
						subsetKeyValue.sy= (float) rep.keys[frame].scaleY / scale;
						subsetValue.opacity = (float) rep.keys[0].opacity / scale;
						subsetKeyValue.opacity = (float) rep.keys[frame].opacity / scale;
						subsetValue.hidden = rep.keys[0].hidden;
						subsetKeyValue.hidden = rep.keys[frame].hidden;
						subsetValue.flipX = rep.keys[0].flipX;
						subsetValue.flipY = rep.keys[0].flipY;
						subsetKeyValue.flipX = rep.keys[frame].flipX;
						subsetKeyValue.flipY = rep.keys[frame].flipY;
					}
					else
					{
						subsetValue = new FrameValues(targetValue);
						subsetKeyValue = new FrameValues(targetValue);
					}

					FrameValues selfValue = new FrameValues();
					//このフレーム時の自分の値
					if(frame <= totalFrames)
					{
						selfValue.left = (float) nodes[part].keys[frame].posX / scale;
						selfValue.top = (float) nodes[part].keys[frame].posY / scale;
						selfValue.rotation = (float) nodes[part].keys[frame].rotation / scale;
						selfValue.sx= (float) nodes[part].keys[frame].scaleX / scale;
						selfValue.sy= (float) nodes[part].keys[frame].scaleY / scale;
						selfValue.opacity = (float) nodes[part].keys[frame].opacity / scale;
						selfValue.hidden = nodes[part].keys[frame].hidden;
						selfValue.flipX = nodes[part].keys[frame].flipX;
						selfValue.flipY = nodes[part].keys[frame].flipY;
					}
					else
					{
						selfValue = new FrameValues(targetValue);
					}

					// 補正値の初期値は自分の位置
					float hoseiX = 0;
					float hoseiY = 0;
					if(frame <= totalFrames)
					{
						hoseiX = (float) data.keys[frame].posX / scale;
						hoseiY = (float) data.keys[frame].posY / scale;
					}
		
					AnimationFrame targetPart = null;
					boolean xFlip = false;
					boolean yFlip = false;
					if(part < 0 || count < part)
					{
						targetPart = null;
						targetValue.flipX = false;
						xFlip = false;
					}
					else
					{
						targetPart = nodes[part];
						// repID is the link field plus one, used directly as a node index; one past
						// the last node counts as no link. If the linked node is mirrored, the X
						// offset is negated; if this part is mirrored too, the flag toggles back,
						// so two mirrors cancel.
						int repID = targetPart.parentId + 1;
						if(info.parts[part].flipXInherit.flag != 0)
						{
							if(repID > 0 && repID < count)
							{
								// noncol is this part's own X divided by scale: posX 300 at scale
								// 100 gives 3, or -3 when the linked part is mirrored.
								int noncol = divRound(targetPart.keys[frame].posX, scale);
								targetValue.flipX = nodes[repID].keys[frame].flipX;
								if(! targetValue.flipX)
								{
									xFlip = false;
									temp[0] = noncol;
								}
								else
								{
									xFlip = true;
									temp[0] = noncol * -1;
								}

								//自分も反転状態なら元に戻す
								if(targetPart.keys[frame].flipX)
								{
									if(! targetValue.flipX)
									{
										targetValue.flipX = true;
									}
									else
									{
										targetValue.flipX = false;
									}
									xFlip = true;
								}
							}
							else
							{
								// With no usable link index, this part's own flipX decides, and a
								// mirrored part uses its own X as the offset without negating it.
								xFlip = false;
								targetValue.flipX =targetPart.keys[frame].flipX;
								temp[0] = divRound(targetPart.keys[frame].posX, scale);
								xFlip = targetValue.flipX;
							}
						}
						else
						{
							// Without flipXInherit, xFlip stays false, so hoseiX keeps its value
							// from above; only targetValue.flipX takes this part's flag.
							xFlip = false;
							targetValue.flipX =targetPart.keys[frame].flipX;
							temp[0] = divRound(targetPart.keys[frame].posX, scale);
						}
					}
					// hoseiX takes temp only when a flip applied; otherwise it keeps this part's
					// own X divided by scale.
					if(xFlip) hoseiX=temp[0];

					if(targetPart == null)
					{
						targetValue.flipY = false;
						yFlip = false;
					}
					else
					{
						// The same rule for Y, using the flipY flag in place of flipX and
						// flipYInherit in place of flipXInherit.
						int repID = targetPart.parentId + 1;
						if(info.parts[part].flipYInherit.flag != 0)
						{
							if(repID > 0 && repID < count)
							{
								int noncol = divRound(targetPart.keys[frame].posY, scale);
								targetValue.flipY = nodes[repID].keys[frame].flipY;
								if(! targetValue.flipY)
								{
									yFlip = false;
									temp[0] = noncol;
								}
								else
								{
									yFlip = true;
									temp[0] = noncol * -1;
								}

								//自分も反転状態なら元に戻す
								if(targetPart.keys[frame].flipY)
								{
									if(! targetValue.flipY)
									{
										targetValue.flipY = true;
									}
									else
									{
										targetValue.flipY = false;
									}
									yFlip = true;
								}
							}
							else
							{
								yFlip = false;
								targetValue.flipY = targetPart.keys[frame].flipY;
								temp[0] = divRound(targetPart.keys[frame].posY, scale);
								yFlip = targetValue.flipY;
							}
						}
						else
						{
							yFlip = false;
							targetValue.flipY = targetPart.keys[frame].flipY;
							temp[0] = divRound(targetPart.keys[frame].posY, scale);
						}
					}
					if(yFlip) hoseiY=temp[0];

					// With a link but neither flipXInherit nor flipYInherit set, rotation later
					// adds this part's own rotation with no sign change.
					boolean addOwnRotation = false;
					if(parentId != -1 && info.parts[part].flipXInherit.flag == 0 && info.parts[part].flipYInherit.flag == 0)
						addOwnRotation = true;

					// Runs after both flip blocks have set targetValue's flips, and changes only
					// hidden.
					propagateFlag(targetValue, info, part, frame);


					//大きさの補正
					if(targetValue.sx != 1.0f && info.parts[part].scaleXInherit.flag != 0)
						hoseiX = round(hoseiX * targetValue.sx);
					// targetValue still holds the linked key's values here, so the offset is
					// scaled only when that scale is not 1 and the matching inherit flag is set.
					if(targetValue.sy!= 1.0f && info.parts[part].scaleYInherit.flag != 0)
						hoseiY = round(hoseiY * targetValue.sy);
					// Rotates the offset by the negated linked rotation, which Math.sin and
					// Math.cos read as radians: hoseiX 10, hoseiY 0 at rotation pi/2 becomes 0,
					// -10.
					if(targetValue.rotation != 0.0f && info.parts[part].rotationInherit.flag != 0)
					{
						float deg = targetValue.rotation * -1;
						float sinDeg = (float) Math.sin(deg);
						float cosDeg = (float) Math.cos(deg);
						int rotatedX = round((hoseiX * cosDeg - hoseiY * sinDeg));
						int rotatedY = round((hoseiX * sinDeg + hoseiY * cosDeg));
						hoseiX=rotatedX;
						hoseiY=rotatedY;
					}

					float vlx = 1;
					if(info.parts[part].scaleXInherit.flag != 0)
					{
						// Weights are rate / 10000, so 5000 means half. With link scale 1
						// at frame 0, 2 now and per 0.5, vlx = 1 * (1 + (2 - 1) * 0.5) = 1.5.
						float per = info.parts[part].scaleXInherit.rate / 10000.0f;
						// A zero starting scale cannot be divided by, so the else branch uses the
						// weighted change alone: start 0, now 2 and per 0.5 give 1.
						if(subsetValue.sx!= 0.0f)
						{
							vlx = (subsetValue.sx * (1 + (subsetKeyValue.sx/ subsetValue.sx- 1) * per));
						}
						else
						{
							vlx = (per * (subsetKeyValue.sx- subsetValue.sx));
						}
					}

					float vly = 1;
					if(info.parts[part].scaleYInherit.flag != 0)
					{
						float per = info.parts[part].scaleYInherit.rate / 10000.0f;
						if(subsetValue.sy!= 0.0f)
						{
							vly = (subsetValue.sy * (1 + (subsetKeyValue.sy/ subsetValue.sy- 1) * per));
						}
						else
						{
							vly = (per * (subsetKeyValue.sy- subsetValue.sy));
						}
					}

					// X is the linked start plus per times the link's movement since frame 0, plus
					// hoseiX: start 10, now 30, per 0.5 and hoseiX 4 give 24.
					if(info.parts[part].posXInherit.flag != 0)
					{
						float per = info.parts[part].posXInherit.rate / 10000.0f;
						targetValue.left = (subsetValue.left + per * (subsetKeyValue.left - subsetValue.left)) + hoseiX;
					}
					else
					{
						// Without the flag the part keeps its own X, and hoseiX is ignored.
						targetValue.left = selfValue.left;
					}

					if(info.parts[part].posYInherit.flag != 0)
					{
						float per = info.parts[part].posYInherit.rate / 10000.0f;
						targetValue.top = subsetValue.top + per * (subsetKeyValue.top - subsetValue.top) + hoseiY;
					}
					else
					{
						targetValue.top = selfValue.top;
					}

					// vlx multiplies the part's own scale: own 2 with vlx 1.5 gives 3.
					if(info.parts[part].scaleXInherit.flag != 0)
						targetValue.sx= selfValue.sx* vlx;
					else
						targetValue.sx= selfValue.sx;

					if(info.parts[part].scaleYInherit.flag != 0)
						targetValue.sy= selfValue.sy* vly;
					else
						targetValue.sy= selfValue.sy;

					if(info.parts[part].rotationInherit.flag != 0)
					{
						float per = info.parts[part].rotationInherit.rate / 10000.0f;
						if(parentId != -1)
						{
							if(addOwnRotation)
							{
								targetValue.rotation = subsetValue.rotation + per * (subsetKeyValue.rotation - subsetValue.rotation) + selfValue.rotation;
							}
							else
							{
								// Reached only when a flip inherit flag is set; if either result
								// flag is flipped, the part's own rotation is subtracted instead
								// of added.
								if(targetValue.flipY || targetValue.flipX)
									targetValue.rotation = subsetValue.rotation + per * (subsetKeyValue.rotation - subsetValue.rotation) - selfValue.rotation;
								else
									targetValue.rotation= subsetValue.rotation + per * (subsetKeyValue.rotation - subsetValue.rotation) + selfValue.rotation;
							}
						}
						else
						{
							targetValue.rotation = subsetValue.rotation + per * (subsetKeyValue.rotation - subsetValue.rotation) + selfValue.rotation;
						}					
					}
					else
					{
						targetValue.rotation= selfValue.rotation;
					}

					if(info.parts[part].opacityInherit.flag != 0)
					{
						float per = info.parts[part].opacityInherit.rate / 10000.0f;
						// Opacity blends like scale, then multiplies by the part's own: link 1 at
						// frame 0, 0.5 now, per 1 and own 0.8 give 0.4.
						if(subsetValue.opacity != 0.0f)
						targetValue.opacity= subsetValue.opacity*(1 + (subsetKeyValue.opacity/ subsetValue.opacity- 1) * per)
							* selfValue.opacity;
						else
							targetValue.opacity= per*(subsetKeyValue.opacity- subsetValue.opacity)*selfValue.opacity;
					}
					else
					{
						targetValue.opacity= selfValue.opacity;
					}

					// Clamped divided by scale, position and rotation to ±10000, scale to ±100 and
					// opacity to 0..1, then stored multiplied by scale. At scale 100, left 12.345
					// stores 1234 because the cast truncates.
					key.posX = clampScaled(targetValue.left, scale, -10000, 10000);
					key.posY = clampScaled(targetValue.top, scale, -10000, 10000);
					key.rotation = clampScaled(targetValue.rotation, scale, -10000, 10000);
					key.scaleX = clampScaled(targetValue.sx, scale, -100, 100);
					key.scaleY = clampScaled(targetValue.sy, scale, -100, 100);
					key.opacity = clampScaled(targetValue.opacity, scale, 0, 1.0f);
					key.hidden = targetValue.hidden;
					key.flipX = targetValue.flipX;
					key.flipY = targetValue.flipY;
				}
			}
		}

		// One row per frame, from 0 to totalFrames, matching the keys.
		frameTable = new int[totalFrames + 1][count];

		for(int i = 0; i <= totalFrames; i++)
		{
			frameTable[i][0] = 0;
			int min = Integer.MAX_VALUE;
			// old is the previous pick's priority, so each pick is at least as large; ties still
			// work because a picked key's priority becomes MAX_VALUE.
			int old = Integer.MIN_VALUE;

			for(int j = 1; j < count; j++)
			{
				// If no remaining part has a priority below MAX_VALUE, the slot keeps 0 and part 0
				// appears there.
				frameTable[i][j] = 0;
				min = Integer.MAX_VALUE;
				for(int k = 1; k < count; k++)
				{
					int value = nodes[k].keys[i].priority;
					// Selection by ascending priority; ties go to the lower part number. Values
					// 5, 2, 5 for parts 1 to 3 give the order 2, 1, 3.
					if(old <= value && value < min)
					{
						frameTable[i][j] = k;
						min = value;
					}
				}
				// Marks the pick as used by overwriting its priority, so the original values are
				// lost after construction.
				nodes[frameTable[i][j]].keys[i].priority = Integer.MAX_VALUE;
				old = min;
			}
		}
	}
	
	/**
	 * Clamps the unscaled value, then multiplies by scale and truncates toward zero.
	 */
	private static int clampScaled(float value, int scale, float min, float max)
	{
		if(value < min)
			value = min;
		if(value > max)
			value = max;
		return (int) (scale * value);
	}
	

	/**
	 * hidden becomes true if any part on the link chain is hidden, following links only while
	 * hideInherit is set; otherwise it is this part's own hidden flag.
	 */
	private void propagateFlag(FrameValues part, AnimParser info, int current, int frame)
	{
		// An index outside the nodes ends the chain as not hidden.
		if(current < 0 || count <= current)
		{
			part.hidden = false;
			return;
		}
		AnimationFrame target = nodes[current];
		
		// The chain follows parentId + 1 as a node index, as repID does above; parentId -1 gives
		// 0, which stops and uses this part's own flag.
		int newID = target.parentId + 1;
		if(info.parts[current].hideInherit.flag != 0)
		{
			if(newID > 0)
			{
				propagateFlag(part, info, newID, frame);
				if(target.keys[frame].hidden && !part.hidden)
				{
					part.hidden = true;
				}
			}
			else
			{
				part.hidden = target.keys[frame].hidden;
			}
		}
		else
		{
			part.hidden = target.keys[frame].hidden;
		}
	}
}
