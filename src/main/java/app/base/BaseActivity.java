package app.base;

import android.app.Activity;

/**
 * Base of the app's activities: panels (PanelController) and modal dialogs (ui.ModalUtils) work on it.
 */
public abstract class BaseActivity extends Activity {
}
