/*
 * Dialog that asks for a file name and a save type and hands them back through a Message. The type
 * list is music, alarm, notification, ringtone, and it starts on ringtone. The name field runs
 * every change through FileNameFilter. It starts with a generated name that updateFilename may
 * replace when the type changes. Pressing save with a non-blank name fills the Message, sends it
 * to its target and closes; cancel just closes.
 */
package app.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.media.util.FileNameFilter;
import app.ui.util.AppUtils;

import com.zaldetor.music.musicplayer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SaveDialog extends Dialog {
    public EditText filenameEdit;
    public Spinner typeSpinner;
    public ArrayList<String> typeNames;
    public String defaultName;
    /**
     * Index of the type whose label updateFilename compares against; updated each time a generated
     * name is written.
     */
    public int lastType;
    /**
     * Filled and sent only when save is pressed; its target receives the name and type.
     */
    public Message message;

    public View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A name of only spaces counts as blank: a toast is shown and the dialog stays open.
            if(filenameEdit.getText().toString().trim().isEmpty()){
                Toast.makeText(getContext(), getContext().getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
            } else {
                // obj holds the field's Editable itself rather than a String copy; arg1 is the
                // type index, 0 music to 3 ringtone.
                message.obj = filenameEdit.getText();
                message.arg1 = typeSpinner.getSelectedItemPosition();
                message.sendToTarget();
                SaveDialog.this.dismiss();
            }
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SaveDialog.this.dismiss();
        }
    };

    /**
     * name becomes defaultName, which is used only in updateFilename's comparison.
     */
    public SaveDialog(Context context, Resources res, String name, Message message) {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_file_save);
        if (getWindow() != null)
            AppUtils.setWindowBackgroundColor(0, getWindow());
        typeNames = new ArrayList<String>();
        typeNames.add(res.getString(R.string.type_music));
        typeNames.add(res.getString(R.string.type_alarm));
        typeNames.add(res.getString(R.string.type_notification));
        typeNames.add(res.getString(R.string.type_ringtone));
        filenameEdit = findViewById(R.id.filename);

        // Every edit to the name field passes through FileNameFilter.INSTANCE.
        InputFilter[] fileFilter = new InputFilter[1];
        fileFilter[0] = FileNameFilter.INSTANCE;
        filenameEdit.setFilters(fileFilter);

        defaultName = name;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, R.layout.simple_spinner_item, typeNames);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(adapter);
        // Starts on index 3, ringtone, and lastType mirrors it so updateFilename's first
        // comparison uses that label.
        typeSpinner.setSelection(3);
        lastType = 3;

        // false skips the comparison, so the field always starts with a generated name.
        updateFilename(false);

        typeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        updateFilename(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        findViewById(R.id.tv_save).setOnClickListener(saveListener);
        findViewById(R.id.tv_cancel).setOnClickListener(cancelListener);

        this.message = message;
    }

    public final void updateFilename(boolean respectUserSetting) {
        // If the user has already manually typed in a file name that
        // doesn't match the default, don't touch it
        if (respectUserSetting) {
            Editable text = filenameEdit.getText();
            // Only text equal to defaultName, a space and the label of lastType is replaced; any
            // other text is left as it is.
            String oldDefault = defaultName + " " + typeNames.get(lastType);
            if (!oldDefault.contentEquals(text)) {
                return;
            }
        }

        // Now create a new default name and set it
        int choice = typeSpinner.getSelectedItemPosition();
        String typeName = typeNames.get(choice);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // The result is MP3_ followed by the local time as yyyyMMdd_HHmmss, whatever type is
        // chosen, so two names made in the same second are equal.
        String newDefault = formatter.format(new Date());
        typeName = "MP3";
        newDefault = typeName + "_"+newDefault;
        filenameEdit.setText(newDefault);
        // Remember the type so the next comparison uses its label.
        lastType = typeSpinner.getSelectedItemPosition();
    }
}
