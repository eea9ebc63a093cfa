/*
 * Builds a MainMenuVM for an activity, passing that activity as both of its constructor arguments.
 */
package ui;

import android.app.Activity;

import com.zenrivio.anydroid.viewmodel.connect.MainMenuVM;

public class MainMenuController {
    private Activity activity;
    private MainMenuVM viewModel;

    public MainMenuController(Activity activity) {
        this.activity = activity;
        viewModel = new MainMenuVM(activity, activity);
    }
}
