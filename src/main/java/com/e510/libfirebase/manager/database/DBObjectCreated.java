package com.e510.libfirebase.manager.database;

/**
 * idCreated stays -1 until an id is stored, so -1 means no id.
 */
public class DBObjectCreated {
    /**
     * Si el objeto es creado correctamente en la base de datos firebase, tendremos siempre el id del objeto
     */
    public long idCreated = -1;
}
