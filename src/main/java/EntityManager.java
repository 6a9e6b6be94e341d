import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Handles projectiles and their hits on units.
 */
class EntityManager {
  /*
   * Damage per weapon for the current actor.
   */
  protected int[]      playerDamage = new int[9];
  
  /*
   * Damage per weapon for all other units.
   */
  protected int[]      enemyDamage = new int[9];

  /**
   * Holds only Projectile objects, since update and paintSprites cast every element.
   */
  protected Vector     sprites;
  protected Projectile walkLeft;
  protected Projectile walkRight;
  protected Projectile jumpLeft;
  protected Projectile jumpRight;
  protected Projectile fallLeft;
  protected Projectile fallRight;
  protected Projectile deathLeft;
  protected Projectile deathRight;

  protected GameWorld  scene;

  /*
   * Constructor
   */
  EntityManager (GameWorld scene) {
    this.scene = scene;
    this.sprites = new Vector();
    
    // Both tables are indexed by Unit.weapon, so weapon must stay below 9. The chosen entry becomes
    // the value handed to Unit.takeDamage.
    this.enemyDamage[0] = 14;
    this.enemyDamage[1] = 11;
    this.enemyDamage[2] = 63;
    this.enemyDamage[3] = 140;
    this.enemyDamage[4] = 50;
    this.enemyDamage[5] = 40;
    this.enemyDamage[6] = 18;
    this.enemyDamage[7] = 18;
    this.enemyDamage[8] = 18;

    this.playerDamage[0] = 15;
    this.playerDamage[1] = 16;
    this.playerDamage[2] = 140;
    this.playerDamage[3] = 140;
    this.playerDamage[4] = 50;
    this.playerDamage[5] = 40;
    this.playerDamage[6] = 30;
    this.playerDamage[7] = 40;
    this.playerDamage[8] = 50;

    // These are templates for cloneAt. Each Left/Right pair differs only in the fourth argument,
    // -1 or 1.
    walkLeft  = new Projectile(EntityManager.PHASE_WALK, 0, 0, -1, 0);
    walkRight = new Projectile(EntityManager.PHASE_WALK, 0, 0, 1, 0);
    jumpLeft  = new Projectile(EntityManager.PHASE_JUMP, 0, 0, -1, 0);
    jumpRight = new Projectile(EntityManager.PHASE_JUMP, 0, 0, 1, 0);
    fallLeft  = new Projectile(EntityManager.PHASE_FALL, 0, 0, -1, 0);
    fallRight = new Projectile(EntityManager.PHASE_FALL, 0, 0, 1, 0);
    deathLeft = new Projectile(EntityManager.PHASE_DIE, 0, 0, -1, 0);
    deathRight = new Projectile(EntityManager.PHASE_DIE, 0, 0, 1, 0);
  }
  
  /*
   * Returns FALSE if a projectile could not be spawned yet
   */
  public boolean resolveAttack (Unit playerUnit) {
    Projectile projectile = null;
      
    // Weapons 0 to 3 fire a projectile. Any other weapon leaves it null and takes the close-range
    // branch below.
    switch (playerUnit.weapon) {
      case 0 : 
        if (playerUnit.facingLeft) {
          projectile = walkLeft.cloneAt(playerUnit.kind, playerUnit.centerX, playerUnit.centerY - 19);
        } else {
          projectile = walkRight.cloneAt(playerUnit.kind, playerUnit.centerX, playerUnit.centerY - 19);
        }
        break;
      case 1 :
        if (playerUnit.facingLeft) {
          projectile = jumpLeft.cloneAt(playerUnit.kind, playerUnit.centerX, playerUnit.centerY - 19);
        } else {
          projectile = jumpRight.cloneAt(playerUnit.kind, playerUnit.centerX, playerUnit.centerY - 19);
        }
        break;
      case 2 : 
        if (playerUnit.facingLeft) {
          projectile = fallLeft.cloneAt(playerUnit.kind, playerUnit.centerX, playerUnit.centerY - 19);
        } else {
          // Only the right-facing weapon 2 shot is passed centerX - 12 instead of centerX.
          projectile = fallRight.cloneAt(playerUnit.kind, playerUnit.centerX - 12, playerUnit.centerY - 19);
        }
        break;
      case 3 :
        if (playerUnit.facingLeft) {
          projectile = deathLeft.cloneAt(playerUnit.kind, playerUnit.centerX, playerUnit.centerY - 24);
        } else {
          projectile = deathRight.cloneAt(playerUnit.kind, playerUnit.centerX, playerUnit.centerY - 24);
        }
        break;
    }
    
    if (projectile != null) {
      // Cooldown: with lastAttackTime 1000 and lifetime 200, the next shot needs time above 1200. A
      // refused shot leaves lastAttackTime untouched.
      if (((playerUnit.time - playerUnit.lastAttackTime) > projectile.lifetime)) {
        // The current actor uses playerDamage and every other unit uses enemyDamage.
        projectile.damage = playerUnit == scene.currentActor ? playerDamage[playerUnit.weapon] : enemyDamage[playerUnit.weapon];
        projectile.owner = playerUnit;

        playerUnit.lastAttackTime = playerUnit.time;
        sprites.addElement(projectile);
        
        return true;
      } else {      
        return false;
      }
    } else {     
      Rect allBounds = new Rect();
      
      Unit.computeBounds(playerUnit, allBounds);
      // The close-range box is half the unit's bounds. For x 10 and width 20 it becomes width 10,
      // moved to x 20 unless facingLeft, whose shots use the Left templates.
      allBounds.width >>= 1;       
      if (!playerUnit.facingLeft) allBounds.x += allBounds.width;
    
      // Kind 1 repeats every 360 time units and kind 2 every 300. Other kinds do nothing here.
      if (playerUnit.kind == 1) {
        if ((playerUnit.time - playerUnit.lastAttackTime) > 360) {
        	playerUnit.lastAttackTime = playerUnit.time;
          if (playerUnit == scene.currentActor) {
            applyRectEffectToAll(allBounds, playerUnit.weapon, playerDamage[playerUnit.weapon], playerUnit.kind, playerUnit);
          } else {
            applyRectEffectToAll(allBounds, playerUnit.weapon, enemyDamage[playerUnit.weapon], playerUnit.kind, playerUnit);
          }
        }
      }
    
      if (playerUnit.kind == 2) {
        if ((playerUnit.time - playerUnit.lastAttackTime) > 300) {
        	playerUnit.lastAttackTime = playerUnit.time;
          if (playerUnit == scene.currentActor) {
            applyRectEffectToAll(allBounds, playerUnit.weapon, playerDamage[playerUnit.weapon], playerUnit.kind, playerUnit);
          } else {
            applyRectEffectToAll(allBounds, playerUnit.weapon, enemyDamage[playerUnit.weapon], playerUnit.kind, playerUnit);
          }
        }
      }
        
      // Returns true even when the cooldown held the hit back.
      return true;
    }
  }

  /*
   * Collides a projectile with all units on the scene
   */
  protected void collideWithLayers (Projectile aProjectile, Unit playerUnit) {
    collideWithLayer(aProjectile, scene.currentActor, playerUnit);

    // Each scene array needs at least 11 slots, and empty slots are skipped. Units are tested
    // actor first, then humans, aliens and predators slot by slot.
    for (int i = 0; i < 11; i++) {
      collideWithLayer(aProjectile, scene.humans[i], playerUnit);
      collideWithLayer(aProjectile, scene.aliens[i], playerUnit);
      collideWithLayer(aProjectile, scene.predators[i], playerUnit);
    }

    // Reaching non-walkable terrain also ends the projectile, and update removes it after this
    // pass.
    if (!scene.isWalkable(aProjectile.posX, aProjectile.posY)) {
      aProjectile.spent = true;
    }
  }

  /*
   * Collides the projectile with the specified unit
   */
  protected void collideWithLayer (Projectile aProjectile, Unit playerUnit, Unit sender) {
    if (playerUnit == null)
      return;
    
    Rect unitBox = new Rect();
    // The projectile counts as a 2x2 box around its position.
    Rect areaBox = new Rect(aProjectile.posX - 1, aProjectile.posY - 1, 2, 2);
    
    Unit.computeBounds(playerUnit, unitBox);

    if (unitBox.intersects(areaBox)) {
      // Once a hit is accepted, later units in the scan are spared, so each projectile lands at
      // most one accepted hit.
      if (!aProjectile.spent) {
        if (Unit.takeDamage(playerUnit, aProjectile.kind, aProjectile.damage, aProjectile.ownerId, sender == scene.currentActor)) {
          aProjectile.spent = true;
        }
      }
    }
    
    unitBox = null;
    areaBox = null;
  }

  /*
   * Apply a rectangle effect on any unit
   */
  protected void applyRectEffect (Rect aRect, Unit unit, int weapon, int damage, int owner, Unit sender) {
    if (unit == null)
      return;
    
    Rect unitBox = new Rect();
    
    Unit.computeBounds(unit, unitBox);

    if (unitBox.intersects(aRect)) {
      // Unlike a projectile, an area effect reaches every overlapping unit, and the return value
      // is ignored.
      Unit.takeDamage(unit, weapon, damage, owner, sender == scene.currentActor);
    }

    unitBox = null;
  }

  /*
   * Apply a rectangle effect on all units
   */
  protected void applyRectEffectToAll(Rect aRect, int weapon, int damage, int owner, Unit sender) {
    applyRectEffect(aRect, scene.currentActor, weapon, damage, owner, sender);

    for (int i = 0; i < 11; i++) {
      applyRectEffect(aRect, scene.humans[i], weapon, damage, owner, sender);
      applyRectEffect(aRect, scene.aliens[i], weapon, damage, owner, sender);
      applyRectEffect(aRect, scene.predators[i], weapon, damage, owner, sender);
    }
  }

  /*
   * Paints all managed sprites.
   */
  public void paintSprites(Graphics graphics) {
    for (int i = 0; i < sprites.size(); i++) {
      if (((Projectile) sprites.elementAt(i)).armed) {
        Image sprite = ((Projectile) sprites.elementAt(i)).image;

        if (sprite == null)
          continue;    
        
        // Negative dx draws through drawWorldImage, otherwise through drawWorldSprite.
        if (((Projectile) sprites.elementAt(i)).dx < 0) {
          scene.drawWorldImage(graphics, ((Projectile) sprites.elementAt(i)).posX, ((Projectile) sprites.elementAt(i)).posY, sprite);
        } else {
          scene.drawWorldSprite(graphics, ((Projectile) sprites.elementAt(i)).posX, ((Projectile) sprites.elementAt(i)).posY, sprite);
        }
      }
    }
  }

  /*
   * Moves projectiles
   */
  public void update() {
    for (int i = 0; i < sprites.size(); i++) {
      ((Projectile) sprites.elementAt(i)).move();
      collideWithLayers((Projectile) sprites.elementAt(i), ((Projectile) sprites.elementAt(i)).owner);
    }

    // Removal runs backwards in its own pass, so deleting an element shifts none still to be
    // visited.
    for (int i = sprites.size() - 1; i >= 0; i--)
      if (((Projectile) sprites.elementAt(i)).spent)
        sprites.removeElementAt(i);
  }

  /**
   * These match the weapon cases 0 to 3 in resolveAttack.
   */
  public static final int PHASE_WALK = 0;
  public static final int PHASE_JUMP = 1;
  public static final int PHASE_FALL = 2;
  public static final int PHASE_DIE  = 3;
}
