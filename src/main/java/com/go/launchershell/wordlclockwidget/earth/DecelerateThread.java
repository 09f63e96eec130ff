/*
 * Background loop that lowers FullView.rotationDelta by 0.1 about every 10 ms and requests a
 * redraw, for as long as spinnerDecelerating stays true.
 */
package com.go.launchershell.wordlclockwidget.earth;

class DecelerateThread extends Thread {
   final FullView view;

   DecelerateThread(FullView view) {
      this.view = view;
   }

   @Override
   public void run() {
      while(this.view.spinnerDecelerating) {
         this.view.rotationDelta = (float) (this.view.rotationDelta - 0.1);

         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         this.view.invalidate();
      }


   }
}
