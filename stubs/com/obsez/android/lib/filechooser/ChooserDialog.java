// Stand-in for hedzr's android-file-chooser ChooserDialog (com.obsez.android.lib.filechooser, not
// served by any registry): a dialog listing the folders and the files with the given extensions
// under the start folder. Tapping a folder (or ".." for the parent) moves there when the navigate
// callbacks allow it; tapping a file hands its path and File to the chosen listener. In folders-only
// mode the OK button chooses the folder shown.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String dir, File dirFile);
    }

    public interface CanNavigateUp {
        boolean canUpTo(File dir);
    }

    public interface CanNavigateTo {
        boolean canNavigate(File dir);
    }

    private final Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private String[] extensions = new String[0];
    private File currentDir;
    private int titleRes;
    private int okRes;
    private int cancelRes;
    private Result result;
    private CanNavigateUp canNavigateUp;
    private CanNavigateTo canNavigateTo;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... fileExtensions) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.extensions = fileExtensions;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        File file = startFile == null ? null : new File(startFile);
        currentDir = file != null && file.isFile() ? file.getParentFile() : file;
        return this;
    }

    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.okRes = okRes;
        this.cancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.result = listener;
        return this;
    }

    public ChooserDialog withNavigateUpTo(CanNavigateUp cb) {
        this.canNavigateUp = cb;
        return this;
    }

    public ChooserDialog withNavigateTo(CanNavigateTo cb) {
        this.canNavigateTo = cb;
        return this;
    }

    public ChooserDialog build() {
        if (currentDir == null || !currentDir.isDirectory()) {
            currentDir = Environment.getExternalStorageDirectory();
        }
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onEntryClick(entries.get(position)));
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(list);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (dirOnly) {
            builder.setPositiveButton(okRes != 0 ? okRes : android.R.string.ok, (d, which) -> choose(currentDir));
        }
        builder.setNegativeButton(cancelRes != 0 ? cancelRes : android.R.string.cancel, null);
        dialog = builder.create();
        refresh();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) {
            build();
        }
        dialog.show();
        return this;
    }

    private void onEntryClick(File entry) {
        if (entry.isDirectory()) {
            boolean up = entry.equals(currentDir.getParentFile());
            boolean allowed = up ? canNavigateUp == null || canNavigateUp.canUpTo(entry)
                    : canNavigateTo == null || canNavigateTo.canNavigate(entry);
            if (allowed) {
                currentDir = entry;
                refresh();
            }
        } else {
            choose(entry);
            dialog.dismiss();
        }
    }

    private void choose(File file) {
        if (result != null) {
            result.onChoosePath(file.getAbsolutePath(), file);
        }
    }

    // ".." first when there is a parent, then the folders, then the matching files, each by name
    private void refresh() {
        entries.clear();
        List<String> names = new ArrayList<>();
        File parent = currentDir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add("..");
        }
        File[] files = currentDir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory() && (allowHidden || !file.isHidden())) {
                entries.add(file);
                names.add(file.getName() + "/");
            }
        }
        for (File file : files) {
            if (file.isFile() && !dirOnly && (allowHidden || !file.isHidden()) && hasExtension(file)) {
                entries.add(file);
                names.add(file.getName());
            }
        }
        adapter.clear();
        adapter.addAll(names);
    }

    private boolean hasExtension(File file) {
        if (extensions == null || extensions.length == 0) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
