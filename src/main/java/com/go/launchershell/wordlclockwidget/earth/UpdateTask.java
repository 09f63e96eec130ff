package com.go.launchershell.wordlclockwidget.earth;

/**
 * Lets spin() be handed to anything that takes a Runnable.
 */
class UpdateTask implements Runnable {
   final FullView view;

   UpdateTask(FullView view) {
      this.view = view;
   }

   @Override
   public void run() {
      this.view.spin();
   }
}
