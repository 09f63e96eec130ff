/*
 * While FullView.spinning holds, each pass of about 10 ms adds 0.2 to rotationAngle and half that
 * to cloudAngle, then requests a redraw.
 */
package com.go.launchershell.wordlclockwidget.earth;

class SpinThread extends Thread {
   final FullView view;

   SpinThread(FullView view) {
      this.view = view;
   }

   @Override
   public void run() {
      while(this.view.spinning) {
         this.view.rotationAngle += 0.2F;

         this.view.cloudAngle += 0.1F;

         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         this.view.invalidate();
      }

   }
}
