/*
 * Inflates app_status_dialog and looks up its named views once, so callers use the fields instead
 * of calling findViewById. inflate passes a null parent and false, so the root gets no parent
 * layout params and the caller must attach it, for example as a dialog's content view.
 */
package com.obrelia.cpsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrelia.cpsdk.R;

/**
 * View binding of the layout app_status_dialog: holds its root and the views it names.
 */
public final class AppStatusDialogBinding {
    private final LinearLayout rootView;
    public final LinearLayout alertDialog;
    public final Toolbar alertToolBar;
    public final TextView alertToolBarTitle;
    public final ImageView dialogImage;
    public final TextView msgTxtView;
    public final TextView msgDetailTxtView;
    public final Button nextButton;

    private AppStatusDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id that is not in the layout; these fields are not
        // checked here.
        this.alertDialog = rootView.findViewById(R.id.alertDialog);
        this.alertToolBar = rootView.findViewById(R.id.alertToolBar);
        this.alertToolBarTitle = rootView.findViewById(R.id.alertToolBarTitle);
        this.dialogImage = rootView.findViewById(R.id.dialogImage);
        this.msgTxtView = rootView.findViewById(R.id.msgTxtView);
        this.msgDetailTxtView = rootView.findViewById(R.id.msgDetailTxtView);
        this.nextButton = rootView.findViewById(R.id.nextButton);
    }

    public View getRoot() {
        return rootView;
    }

    public static AppStatusDialogBinding inflate(LayoutInflater inflater) {
        // The cast expects the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException.
        return new AppStatusDialogBinding((LinearLayout) inflater.inflate(R.layout.app_status_dialog, null, false));
    }
}
