/*
 * Lets the user browse device folders in an AlertDialog and reports one absolute path to the
 * listener. Each chooseFile_or_Dir call builds a new list and dialog, and show refills the shared
 * entries list and moves the current folder dir as the user navigates. Tapping a folder re-lists
 * it in place, tapping anything else closes the dialog and reports that entry, and in folder mode
 * OK reports the folder currently shown.
 */
package me.lanvania.total.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Chooses a folder ("FolderChoose..") or a file ("FileOpen..") by walking the device's folders in a
 * dialog; the listener gets the chosen absolute path.
 */
public class SimpleFileDialog {

    public interface SimpleFileDialogListener {
        void onChosenDir(String chosenDir);
    }

    private final Context context;
    private final boolean selectFile;
    private final SimpleFileDialogListener listener;
    private final ArrayList<String> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;
    private File dir;

    public SimpleFileDialog(Context context, String selectType, SimpleFileDialogListener listener) {
        this.context = context;
        // Any other selectType, including a typo, gives folder mode; a null selectType throws
        // NullPointerException here.
        this.selectFile = selectType.equals("FileOpen..");
        this.listener = listener;
    }

    public void chooseFile_or_Dir() {
        chooseFile_or_Dir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Opens the dialog in the given folder, or in the storage root when that is no folder.
     */
    public void chooseFile_or_Dir(String start) {
        dir = new File(start == null ? "" : start);
        if (!dir.isDirectory()) {
            dir = Environment.getExternalStorageDirectory();
        }
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, entries);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String entry = entries.get(position);
            // Folder entries keep their trailing "/", which File's path normalization drops, so
            // "docs/" resolves to dir/docs.
            File chosen = entry.equals("..") ? dir.getParentFile() : new File(dir, entry);
            if (chosen.isDirectory()) {
                show(chosen);
            } else {
                // The dialog is closed before the listener runs, so the listener may open another
                // dialog.
                dialog.dismiss();
                listener.onChosenDir(chosen.getAbsolutePath());
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(dir.getAbsolutePath())
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null);
        if (!selectFile) {
            // The lambda reads dir when OK is pressed, so it reports the folder last shown, not
            // the start folder.
            builder.setPositiveButton(android.R.string.ok, (d, which) -> listener.onChosenDir(dir.getAbsolutePath()));
        }
        dialog = builder.create();
        // Must follow the adapter and dialog assignments, since show calls both.
        show(dir);
        dialog.show();
    }

    /**
     * Lists a folder: its parent (".."), its folders ("name/") and, when choosing a file, its files.
     */
    private void show(File folder) {
        dir = folder;
        entries.clear();
        // A root has no parent, so omitting ".." keeps getParentFile from giving null on click.
        if (folder.getParentFile() != null) {
            entries.add("..");
        }
        // listFiles gives null for an unreadable folder, which then lists only "..".
        File[] files = folder.listFiles();
        if (files != null) {
            // Sorting once orders both passes, so folders come first, then files: [c.txt, b,
            // a.txt] with folder b gives "b/", "a.txt", "c.txt".
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    entries.add(file.getName() + "/");
                }
            }
            for (File file : files) {
                if (selectFile && file.isFile()) {
                    entries.add(file.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
        dialog.setTitle(folder.getAbsolutePath());
    }
}
