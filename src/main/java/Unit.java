/*
 * Unit keeps the state of one unit of kind 0, 1 or 2, and static helpers act on it: the choose
 * methods switch on kind to pick an animation strip, speed, offsets and frameIndex, drawing turns
 * the unit into a sprite plus a health bar or label, and takeDamage applies hits. setSprite
 * restarts the shared AnimState only when the strip really changes, so choose methods can be
 * called every tick without restarting the animation. reset restores the defaults and needs bounds
 * and motion to exist already, which the constructor ensures.
 */
import javax.microedition.lcdui.Graphics;

class Unit {
	public int centerX;
	public int centerY;
	public GameWorld world;
	public Unit leader;
	public int anchorX;
	public int anchorY;
	public int pathX;
	public int pathY;
	public int offsetX;
	public int offsetY;
	public int state;
	public boolean ready;
	public boolean wantsRight;
	public int speedX;
	public int kind;
	public boolean hitThisTurn;
	public int targetX;
	public int targetY;
	public int ammo;
	public int frameIndex;
	public long time;
	public boolean lane;
	public Rect bounds;
	public int weapon;
	public int moveSpeed;
	public int turnCount;
	public int ticks;
	public AnimatedStrip sprite;
	public boolean wantsJumpLeft;
	public int health;
	public boolean canAct;
	public boolean stunned;
	public int actionTicks;
	public boolean facingLeft;
	public boolean hitLanded;
	public boolean retreating;
	public AnimState motion;
	public boolean wantsUp;
	boolean reset = false;
	public int maxHealth;
	public boolean gone;
	public boolean wantsAttack;
	public boolean showHealthBar;
	public long lastAttackTime;
	public boolean boosted;
	public boolean frozen;
	public boolean upgraded;
	public long leaveTime;
	public boolean wantsDown;
	public boolean wantsLeft;
	public boolean wantsJumpRight;
	public boolean freed;
	public boolean airborne;
	public int evadeMode;

	/**
	 * bounds and motion must be created before reset(), because reset writes bounds fields and
	 * calls motion.reset(), which would throw NullPointerException on a null field.
	 */
	Unit(GameWorld w, int type) {
		this.world = w;
		this.kind = type;
		this.bounds = new Rect(0, 0, 0, 0);
		this.anchorX = 0;
		this.anchorY = 0;
		this.pathX = 0;
		this.pathY = 0;
		this.motion = new AnimState();
		reset();
	}

	/**
	 * Fields not set here, such as sprite, facingLeft, ammo and kind, keep their values across a
	 * reset. Health starts at 100 of 100.
	 */
	public void reset() {
		reset = true;
		centerY = 0;
		centerX = 0;
		actionTicks = 0;
		moveSpeed = 0;
		lastAttackTime = 0;
		bounds.height = 0;
		bounds.width = 0;
		bounds.y = 0;
		bounds.x = 0;
		anchorY = 0;
		anchorX = 0;
		pathY = 0;
		pathX = 0;
		offsetX = 0;
		offsetY = 0;
		state = 0;
		showHealthBar = true;
		ready = true;
		canAct = true;
		stunned = false;
		boosted = false;
		upgraded = false;
		frozen = false;
		gone = false;
		maxHealth = 100;
		health = 100;
		motion.reset();
		ticks = 0;
		hitLanded = false;
		hitThisTurn = false;
		freed = false;
		leaveTime = 0L;
		// A kind outside 0 to 2 keeps ready and canAct true, as kind 0 does, but weapon is left as
		// it was.
		switch (kind) {
			case 0:
				weapon = 0;
				ready = true;
				canAct = true;
				break;
			case 1:
				ready = false;
				canAct = true;
				break;
			case 2:
				ready = false;
				canAct = false;
				stunned = true;
				break;
		}
	}

	/**
	 * Gives the same box that drawing uses, kept in world coordinates and padded by 2 on every
	 * side. centerY is the bottom edge, so with centerX 100, centerY 80, xOffset 20, frameHeight
	 * 30 and zero offsets the box is x 88, y 48, width 24, height 34. With no sprite, bound is
	 * left unchanged.
	 */
	public static void computeBounds(Unit unit, Rect bound) {
		if (unit.sprite != null) {
			bound.x = unit.centerX - (unit.sprite.xOffset >> 1) + unit.offsetX - 2;
			bound.y = unit.centerY - unit.sprite.frameHeight + unit.offsetY - 2;
			bound.width = unit.sprite.xOffset + 4;
			bound.height = unit.sprite.frameHeight + 4;
		}
	}

	/**
	 * Only x is shifted by 32, so a path point of (10, 50) gives a target of (42, 50).
	 */
	public static void setTarget(Unit unit, int x, int y) {
		unit.targetX = 32 + x;
		unit.targetY = y;
	}

	/**
	 * A null strip is ignored, so the current sprite stays in place.
	 */
	public static void setSprite(Unit unit, AnimatedStrip s) {
		if (s != null && unit.sprite != s) {
			unit.sprite = s;
			refreshSprite(unit);
		}
	}

	public static void refreshSprite(Unit unit) {
		if (unit.sprite != null && unit.motion != null) {
			unit.sprite.startState(unit.motion);
		}
	}

	public static void advanceSprite(Unit unit) {
		if (unit.sprite != null && unit.motion != null) {
			unit.sprite.advanceState(unit.motion);
		}
	}

	/**
	 * Gives 0 for any kind other than 0, 1 or 2.
	 */
	public static int getSlotWidth(Unit unit) {
		switch (unit.kind) {
			case 0:
				return unit.world.animSprite01.xOffset;
			case 1:
				return unit.world.animSprite35.xOffset;
			case 2:
				return unit.world.animSprite15.xOffset;
		}
		return 0;
	}

	public static void render(Graphics g, Unit unit) {
		drawWithHealthBar(g, unit);
	}

	/**
	 * Writes screen coordinates into unit.bounds, replacing any world values there, and advances
	 * the animation by one step on each call. Nothing is drawn when sprite is null.
	 */
	public static void drawWithHealthBar(Graphics g, Unit unit) {

		if (unit.sprite != null) {
			unit.bounds.x = unit.centerX - (unit.sprite.xOffset >> 1) + unit.offsetX;
			unit.bounds.y = unit.centerY - unit.sprite.frameHeight + unit.offsetY;
			unit.bounds.width = unit.sprite.xOffset;
			unit.bounds.height = unit.sprite.frameHeight;
			unit.bounds.x = unit.world.toScreenX(unit.bounds.x);
			unit.bounds.y = unit.world.toScreenY(unit.bounds.y);
			unit.sprite.advanceState(unit.motion);
			unit.sprite.drawAnimated(g, unit.bounds.x, unit.bounds.y, unit.motion);
			int percent = 0;
			// The guard avoids dividing by zero, leaving percent at 0. With health 30 of 100,
			// percent is 30, which passes the checks below 75 and 50 but not the one below 25, so
			// the third colour is used.
			if (unit.maxHealth > 0) {
				percent = 100 * unit.health / unit.maxHealth;
			}

			// green, yellow, orange, red as health drops
			int barColor = 65280;
			if (percent < 75) {
				barColor = 16764672;
			}

			if (percent < 50) {
				barColor = 16740096;
			}

			if (percent < 25) {
				barColor = 16711680;
			}

			// Once freed, the label replaces the health bar, and it shows only while
			// time is below leaveTime.
			if (unit.freed) {
				// The label is drawn 18 pixels above the top of the sprite, and is centred on
				// centerX by subtracting half its measured width.
				if (unit.time < unit.leaveTime) {
					int labelX = unit.centerX;
					int labelY = unit.centerY + (unit.offsetY >> 1) - 18 - unit.sprite.frameHeight;
					int screenX = unit.world.toScreenX(labelX);
					int screenY = unit.world.toScreenY(labelY);
					g.setColor(16777215);
					int labelWidth = unit.world.textWidth(StringTable.strings[59]);
					unit.world.drawText(g, StringTable.strings[59], screenX - (labelWidth >> 1), screenY, 0, 0, 0);
				}
			} else if (unit.state != 8 && unit.showHealthBar && unit.health > 0) {
				int barX = unit.centerX - 12;
				int barY = unit.centerY + (unit.offsetY >> 1) - 10 - unit.sprite.frameHeight;
				barX = unit.world.toScreenX(barX);
				barY = unit.world.toScreenY(barY);
				// The clip stays set to this 26 by 4 box after the method returns, so later
				// drawing on g must set its own clip.
				g.setClip(barX - 1, barY - 1, 26, 4);
				unit.world.fillRect(g, barX - 1, barY - 1, 26, 4, 4210752);
				// The 24 by 2 fill sits inside the 26 by 4 backing, leaving a 1-pixel border. At
				// 50 percent it is 12 pixels wide.
				unit.world.fillRect(g, barX, barY, 24 * percent / 100, 2, barColor);
			}
		}
	}

	/**
	 * Kind 2 also clears both offsets, undoing the lift set by chooseAirAnim and the climb
	 * offsets.
	 */
	public static void chooseIdleAnim(Unit unit) {
		unit.actionTicks = 0;
		switch (unit.kind) {
			case 0:
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite01);
				} else {
					setSprite(unit, unit.world.animSprite02);
				}
				break;
			case 1:
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite34);
				} else {
					setSprite(unit, unit.world.animSprite35);
				}
				break;
			case 2:
				unit.offsetX = 0;
				unit.offsetY = 0;
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite14);
				} else {
					setSprite(unit, unit.world.animSprite15);
				}
				break;
		}
	}

	/**
	 * actionTicks grows by one on each call, so it counts walking ticks since the last idle
	 * choice. Speeds are 5 for kind 0 and 6 for the others, negative when facing left.
	 */
	public static void chooseWalkAnim(Unit unit) {
		unit.actionTicks += 1;
		switch (unit.kind) {
			case 0:
				if (unit.facingLeft) {
					unit.moveSpeed = -5;
					setSprite(unit, unit.world.animSprite03);
				} else {
					unit.moveSpeed = 5;
					setSprite(unit, unit.world.animSprite04);
				}
				break;
			case 1:
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite36);
					unit.moveSpeed = -6;
				} else {
					setSprite(unit, unit.world.animSprite37);
					unit.moveSpeed = 6;
				}
				break;
			case 2:
				unit.offsetY = 0;
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite16);
					unit.moveSpeed = -6;
				} else {
					setSprite(unit, unit.world.animSprite17);
					unit.moveSpeed = 6;
				}
				break;
		}
	}

	/**
	 * Kind 1 sets no moveSpeed here and keeps its previous one, and kind 2 gets no change at all.
	 */
	public static void chooseJumpAnim(Unit unit) {
		switch (unit.kind) {
			case 0:
				unit.frameIndex = unit.upgraded ? 27 : 35;
				if (unit.facingLeft) {
					unit.moveSpeed = -8;
					setSprite(unit, unit.world.animSprite05);
				} else {
					unit.moveSpeed = 8;
					setSprite(unit, unit.world.animSprite06);
				}
				break;
			case 1:
				unit.frameIndex = unit.upgraded ? 28 : 60;
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite32);
				} else {
					setSprite(unit, unit.world.animSprite33);
				}
				break;
		}
	}

	/**
	 * Kind 0 reuses its idle strips in the air. Kind 2 is drawn 8 pixels higher through offsetY.
	 */
	public static void chooseAirAnim(Unit unit) {
		switch (unit.kind) {
			case 0:
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite01);
				} else {
					setSprite(unit, unit.world.animSprite02);
				}
				break;
			case 1:
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite30);
				} else {
					setSprite(unit, unit.world.animSprite31);
				}
				break;
			case 2:
				unit.offsetY = -8;
				if (unit.facingLeft) {
					setSprite(unit, unit.world.animSprite18);
				} else {
					setSprite(unit, unit.world.animSprite19);
				}
				break;
		}
	}

	/**
	 * When the strip is on its last frame, the motion state is advanced one extra step before the
	 * speed is set. Being boosted slows the unit: kind 0 drops from 3 to 1 and kinds 1 and 2 from
	 * 6 to 3. For kind 1, upgraded overrides both to 4.
	 */
	public static void updateMoveSpeed(Unit unit) {
		if (unit.sprite != null && unit.sprite.isLastFrame(unit.motion)) {
			unit.sprite.advanceState(unit.motion);
		}

		switch (unit.kind) {
			case 0:
				if (unit.facingLeft) {
					// Left-facing speeds are negative and the others positive, the same in every
					// branch.
					unit.moveSpeed = unit.boosted ? -1 : -3;
				} else {
					unit.moveSpeed = unit.boosted ? 1 : 3;
				}
				break;
			case 1:
				if (unit.facingLeft) {
					unit.moveSpeed = unit.boosted ? -3 : -6;
					if (unit.upgraded) {
						unit.moveSpeed = -4;
					}
				} else {
					unit.moveSpeed = unit.boosted ? 3 : 6;
					if (unit.upgraded) {
						unit.moveSpeed = 4;
					}
				}
				break;
			case 2:
				if (unit.facingLeft) {
					unit.moveSpeed = unit.boosted ? -3 : -6;
				} else {
					unit.moveSpeed = unit.boosted ? 3 : 6;
				}
				break;
		}
	}

	/**
	 * Integer division truncates, so a drop of 63 pixels is 3 rows and does no damage, while 96
	 * pixels is 6 rows and deals 6 times 3, which is 18. A rise gives zero or fewer rows and no
	 * damage. Type -1 never equals a kind, so the damage is refused only in state 8 or 9.
	 */
	public static void updatePath(Unit unit) {
		switch (unit.kind) {
			case 0: {
				Unit.setTarget(unit, unit.pathX, unit.pathY);
				// dropping more than three 16-pixel rows causes damage
				int fallRows = (unit.pathY - unit.anchorY) / 16;
				if (fallRows > 3) {
					Unit.takeDamage(unit, 0, 6 * (fallRows - 3), -1, false);
				}

				break;
			}
			case 1:
				Unit.setTarget(unit, unit.pathX, unit.pathY);
				break;
			case 2:
				unit.offsetY = 0;
				Unit.setTarget(unit, unit.pathX, unit.pathY);
				break;
		}
	}

	/**
	 * frameIndex is negative while retreating and positive otherwise, at 5 for kind 0 and 6 for
	 * the others.
	 */
	public static void chooseClimbAnim(Unit unit) {
		unit.actionTicks += 1;
		switch (unit.kind) {
			case 0:
				Unit.setSprite(unit, unit.world.animSprite09);
				if (unit.retreating) {
					unit.frameIndex = -5;
				} else {
					unit.frameIndex = 5;
				}
				break;
			case 1:
				Unit.setSprite(unit, unit.world.animSprite40);
				if (unit.retreating) {
					unit.frameIndex = -6;
				} else {
					unit.frameIndex = 6;
				}
				break;
			case 2:
				if (unit.retreating) {
					Unit.setSprite(unit, unit.world.animSprite22);
					if (unit.weapon == 8) {
						// Weapon 8 uses half the frame height, otherwise the full height. With
						// frameHeight 40 the offset is 4 or 24.
						unit.offsetY = (unit.sprite.frameHeight >> 1) - 16;
					} else {
						unit.offsetY = (unit.sprite.frameHeight >> 0) - 16;
					}

					unit.frameIndex = -6;
				} else {
					Unit.setSprite(unit, unit.world.animSprite23);
					unit.offsetY = 0;
					unit.frameIndex = 6;
				}
				break;
		}
	}

	/**
	 * Kind 2 clears offsetY here, so a retreating climb offset does not carry over to side
	 * climbing.
	 */
	public static void chooseClimbSideAnim(Unit unit) {
		unit.actionTicks += 1;
		switch (unit.kind) {
			case 0:
				Unit.setSprite(unit, unit.world.animSprite09);
				if (unit.facingLeft) {
					unit.moveSpeed = -5;
				} else {
					unit.moveSpeed = 5;
				}
				break;
			case 1:
				Unit.setSprite(unit, unit.world.animSprite40);
				if (unit.facingLeft) {
					unit.moveSpeed = -6;
				} else {
					unit.moveSpeed = 6;
				}
				break;
			case 2:
				if (unit.facingLeft) {
					Unit.setSprite(unit, unit.world.animSprite20);
					unit.offsetY = 0;
					unit.moveSpeed = -6;
				} else {
					Unit.setSprite(unit, unit.world.animSprite21);
					unit.offsetY = 0;
					unit.moveSpeed = 6;
				}
				break;
		}
	}

	/**
	 * Only kind 0 has a crouch, at speed 4. Other kinds keep their current sprite and speed.
	 */
	public static void chooseCrouchAnim(Unit unit) {
		switch (unit.kind) {
			case 0: {
				unit.actionTicks += 1;
				if (unit.facingLeft) {
					Unit.setSprite(unit, unit.world.animSprite07);
					unit.moveSpeed = -4;
				} else {
					Unit.setSprite(unit, unit.world.animSprite08);
					unit.moveSpeed = 4;
				}
				break;
			}
			case 1:
			case 2:
				break;
		}
	}

	/**
	 * Kind 0 resolves an attack on every call, while kinds 1 and 2 do so only on the last frame of
	 * their attack strip.
	 */
	public static void chooseAttackAnim(Unit unit) {
		switch (unit.kind) {
			case 0: {
				unit.hitThisTurn = false;
				boolean handled = unit.world.shots.resolveAttack(unit);
				// ammo drops only with weapon 1 or 2 and only when the attack was handled. At 0
				// the unit returns to weapon 0.
				if ((unit.weapon == 1 || unit.weapon == 2) && handled) {
					unit.ammo -= 1;
				}

				// This check runs for every weapon, so whenever ammo is 0 each call sets the idle
				// strip directly, without setSprite, so the motion state is not restarted.
				if (unit.ammo <= 0) {
					unit.ammo = 0;
					unit.weapon = 0;
					if (unit.facingLeft) {
						unit.sprite = unit.world.animSprite01;
					} else {
						unit.sprite = unit.world.animSprite02;
					}
				}

				if (handled) {
					unit.hitThisTurn = true;
				}
				break;
			}
			case 1: {
				if (unit.facingLeft) {
					Unit.setSprite(unit, unit.world.animSprite28);
				} else {
					Unit.setSprite(unit, unit.world.animSprite29);
				}

				unit.hitThisTurn = false;
				// Only weapon 3 uses ammo for kind 1, and at 0 it switches to weapon 5. Other
				// weapons count actionTicks instead.
				if (unit.weapon == 3) {
					if (unit.sprite.isLastFrame(unit.motion) && unit.world.shots.resolveAttack(unit)) {
						unit.ammo -= 1;
						if (unit.ammo <= 0) {
							unit.ammo = 0;
							unit.weapon = 5;
						}

						unit.hitThisTurn = true;
					}
				} else {
					unit.actionTicks += 1;
					if (unit.sprite.isLastFrame(unit.motion) && unit.world.shots.resolveAttack(unit)) {
						unit.hitThisTurn = true;
					}
				}

				break;
			}
			case 2: {
				unit.actionTicks += 1;
				if (unit.facingLeft) {
					Unit.setSprite(unit, unit.world.animSprite24);
				} else {
					Unit.setSprite(unit, unit.world.animSprite25);
				}

				// hitThisTurn is set on the last frame whether or not resolveAttack reports the
				// attack as handled.
				if (unit.sprite.isLastFrame(unit.motion)) {
					unit.world.shots.resolveAttack(unit);
					unit.hitThisTurn = true;
				} else {
					unit.hitThisTurn = false;
				}
				break;
			}
		}
	}

	/**
	 * Like updateMoveSpeed, it first steps past a finished last frame, then chooses the strip.
	 */
	public static void chooseFallOverAnim(Unit unit) {
		if (unit.sprite != null && unit.sprite.isLastFrame(unit.motion)) {
			unit.sprite.advanceState(unit.motion);
		}

		switch (unit.kind) {
			case 0:
				if (unit.facingLeft) {
					Unit.setSprite(unit, unit.world.animSprite10);
				} else {
					Unit.setSprite(unit, unit.world.animSprite11);
				}
				break;
			case 1:
				if (unit.facingLeft) {
					Unit.setSprite(unit, unit.world.animSprite38);
				} else {
					Unit.setSprite(unit, unit.world.animSprite39);
				}
				break;
			case 2:
				unit.offsetX = 0;
				unit.offsetY = 0;
				if (unit.facingLeft) {
					Unit.setSprite(unit, unit.world.animSprite26);
				} else {
					Unit.setSprite(unit, unit.world.animSprite27);
				}
				break;
		}
	}

	/**
	 * Only kind 0 has a wait animation. Other kinds are left as they are.
	 */
	public static void chooseWaitAnim(Unit unit) {
		switch (unit.kind) {
			case 0: {
				if (unit.sprite != null && unit.sprite.isLastFrame(unit.motion)) {
					unit.sprite.advanceState(unit.motion);
				}

				if (unit.facingLeft) {
					Unit.setSprite(unit, unit.world.animSprite12);
				} else {
					Unit.setSprite(unit, unit.world.animSprite13);
				}
				break;
			}
			case 1:
			case 2:
				break;
		}
	}

	/**
	 * Returns true when the damage is applied. Hits whose type equals the unit's kind, and units
	 * already in state 8 or 9, are refused. Health 10 hit by 15 is held at 0 and moves to state 9.
	 * A negative dmg raises health, with nothing capping it at maxHealth. A death with
	 * showHealthBar off also calls markExit(2).
	 */
	public static boolean takeDamage(Unit unit, int origin, int dmg, int type, boolean critical) {
		switch (unit.kind) {
			case 0: {
				if (type != unit.kind && unit.state != 9 && unit.state != 8) {
					unit.health -= dmg;
					if (unit.health <= 0) {
						unit.health = 0;
						if (type == 2 && critical) {
							unit.state = 8;
						} else {
							unit.state = 9;
						}

						if (!unit.showHealthBar) {
							unit.world.markExit(2);
						}
					}

					// Only kind 0 needs dmg above zero to trigger onPlayerHit.
					if (dmg > 0 && unit.world.currentActor == unit) {
						unit.world.onPlayerHit();
					}

					if (critical) {
						unit.hitLanded = true;
					}

					return true;
				}

				return false;
			}
			case 1: {
				if (type != unit.kind && unit.state != 9 && unit.state != 8) {
					unit.health -= dmg;
					if (unit.health <= 0) {
						unit.health = 0;
						unit.state = 9;
						if (!unit.showHealthBar) {
							unit.world.markExit(2);
						}
					}

					// Kinds 1 and 2 notify the world even when dmg is 0.
					if (unit.world.currentActor == unit) {
						unit.world.onPlayerHit();
					}

					if (critical) {
						unit.hitLanded = true;
					}

					return true;
				}

				return false;
			}
			case 2: {
				if (type != unit.kind && unit.state != 9 && unit.state != 8) {
					unit.health -= dmg;
					if (unit.health <= 0) {
						unit.health = 0;
						unit.state = 9;
						if (!unit.showHealthBar) {
							unit.world.markExit(2);
						}
					}

					if (unit.world.currentActor == unit) {
						unit.world.onPlayerHit();
					}

					if (critical) {
						unit.hitLanded = true;
					}

					return true;
				}

				return false;
			}
		}

		return false;
	}
}
