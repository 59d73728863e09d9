/*
 * Drives a fixed set of SparkParticle objects. update counts calls, fills free slots through
 * spawnItems on every fifth call, then advances the live particles, and render draws them. A slot
 * counts as live while its life differs from -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed pool of 30 particles. life -1 marks a free slot, so nothing is allocated after
 * construction.
 */
public class ParticlePool {
   SparkParticle[] pool = new SparkParticle[30];
   int spawnTimer;

   public ParticlePool() {
      for (int i = 0; i < this.pool.length; i++) {
         if (this.pool[i] == null) {
            this.pool[i] = new SparkParticle();
         }

         this.pool[i].life = -1;
      }
   }

   /**
    * Returns the first slot whose life is -1, or -1 when no slot is free or the scan fails.
    */
   private int findFreeSlot() {
      try {
         for (int i = 0; i < this.pool.length; i++) {
            if (this.pool[i].life == -1) {
               return i;
            }
         }
      } catch (Exception e) {
         System.out.println("getEnable: " + e);
      }

      return -1;
   }

   /**
    * Each attempt picks either the top edge, with x from 0 to 230, or the right edge, with y from
    * 0 to 310, both in multiples of 10; a random value of 1234 gives 1234 % 240 = 34, so x is 30.
    */
   public void spawnItems() {
      for (int i = 0; i < this.pool.length; i++) {
         int idx = this.findFreeSlot();
         if (idx != -1) {
            boolean type;
            if (Math.abs(GfxUtil.nextRandom()) % 100 > 50) {
               type = false;
            } else {
               type = true;
            }

            int posX;
            int posY;
            if (!type) {
               posX = Math.abs(GfxUtil.nextRandom()) % 240 / 10 * 10;
               posY = 0;
            } else {
               posX = 239;
               posY = Math.abs(GfxUtil.nextRandom()) % 320 / 10 * 10;
            }

            this.pool[idx].spawn(posX, posY);
         }
      }
   }

   public void update() {
      this.spawnTimer++;
      // The timer resets after each burst, so bursts fall on the 5th, 10th and 15th call, and so
      // on.
      if (this.spawnTimer >= 5) {
         this.spawnItems();
         this.spawnTimer = 0;
      }

      for (int i = 0; i < this.pool.length; i++) {
         if (this.pool[i].life != -1) {
            this.pool[i].update();
         }
      }
   }

   public void render(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);

      for (int i = 0; i < this.pool.length; i++) {
         if (this.pool[i].life != -1) {
            this.pool[i].render(graphics);
         }
      }
   }
}
