// Stand-in for Firebase Storage's StorageReference: a file under the storage folder of the app
// (see FirebaseStorage). Uploads and downloads copy bytes at once and complete their task.
package com.google.firebase.storage;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public UploadTask putStream(InputStream stream) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            file.getParentFile().mkdirs();
            copy(stream, new FileOutputStream(file));
            source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return new UploadTask(source.getTask());
    }

    public FileDownloadTask getFile(File destination) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            if (!file.isFile()) {
                // A missing object, like any other I/O error here, fails the task with a plain
                // IOException, while Firebase Storage fails such tasks with a StorageException,
                // object-not-found for a missing object.
                throw new FileNotFoundException("Object does not exist at location " + file.getPath());
            }
            copy(new FileInputStream(file), new FileOutputStream(destination));
            source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return new FileDownloadTask(source.getTask());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = i.read(buffer)) > 0) {
                o.write(buffer, 0, n);
            }
        }
    }
}
