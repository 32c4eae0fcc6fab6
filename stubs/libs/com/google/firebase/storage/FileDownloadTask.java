// Stand-in for Firebase Storage's FileDownloadTask (see StorageReference.getFile).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    /**
     * Holds no byte counts, unlike Firebase Storage's snapshot.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
