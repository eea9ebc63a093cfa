/*
 * Dismisses the about screen's loading dialog when run, skipping it if no dialog exists yet or the
 * activity is finishing.
 */
package com.zenrivio.anydroid.view.about;

class DismissRunnable implements Runnable {
    private final AboutActivity aboutActivity;

    DismissRunnable(AboutActivity activity) {
        this.aboutActivity = activity;
    }

    @Override
    public void run() {
        if (aboutActivity.loadingDialog != null && !aboutActivity.isFinishing()) {
            aboutActivity.loadingDialog.dismiss();
        }
    }
}
