/*
 * Keeps the in-memory data on ChillApplication.INSTANCE consistent after one chiller or chill
 * changes: the chillers map and the chills, myChills and myChillsInvited collections. Those
 * collections are read both by index and by a String key, either a chiller's nick or the chill id
 * as String.valueOf(idChills). Every method skips a null collection, then patches matching entries
 * in place; entries that are missing are never added. The chiller-status methods walk each chill's
 * usuarios list, while the chill methods look each chill up directly by key.
 */
package com.e510.chill.utils;

import com.e510.chill.ChillApplication;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;

public class DataManager {

    /**
     * Sets isFollowing to 1 when isFound is true and 0 otherwise. This is done in the chillers
     * map, keyed by nick, and in every copy of that user inside each chill's usuarios list. Only
     * chiller.nick is read from the argument; a null chiller, or a null usuarios list in any
     * scanned chill, throws NullPointerException.
     */
    public static void changeFollowingStatusOfChiller(final Chiller chiller, final boolean isFound) {

        // A nick absent from the chillers map simply skips this step.
        if (ChillApplication.INSTANCE.chillers != null) {
            Chiller auxChiller = (Chiller) ChillApplication.INSTANCE.chillers.get(chiller.nick);
            if (auxChiller != null) {
                if (isFound) {
                    auxChiller.isFollowing = 1;
                } else {
                    auxChiller.isFollowing = 0;
                }
            }
        }

        if (ChillApplication.INSTANCE.chills != null) {
            for (int i = 0; i < ChillApplication.INSTANCE.chills.size(); i++) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.chills.get(i);
                // The break stops at the first user with that nick, so a duplicate nick later in
                // the same chill's list keeps its old value.
                for (int j = 0; j < auxChill.usuarios.size(); j++) {
                    Chiller auxChiller1 = auxChill.usuarios.get(j);
                    if (auxChiller1.nick.equals(chiller.nick)) {
                        if (isFound) {
                            auxChiller1.isFollowing = 1;
                        } else {
                            auxChiller1.isFollowing = 0;
                        }
                        break;
                    }
                }
            }
        }

        // The same scan repeats for myChills and myChillsInvited, and each collection's chills are
        // updated on their own.
        if (ChillApplication.INSTANCE.myChills != null) {
            for (int i = 0; i < ChillApplication.INSTANCE.myChills.size(); i++) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.myChills.get(i);
                for (int j = 0; j < auxChill.usuarios.size(); j++) {
                    Chiller usuario = auxChill.usuarios.get(j);
                    if (usuario.nick.equals(chiller.nick)) {
                        if (isFound) {
                            usuario.isFollowing = 1;
                        } else {
                            usuario.isFollowing = 0;
                        }
                        break;
                    }
                }
            }
        }

        if (ChillApplication.INSTANCE.myChillsInvited != null) {
            for (int i = 0; i < ChillApplication.INSTANCE.myChillsInvited.size(); i++) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.myChillsInvited.get(i);
                for (int j = 0; j < auxChill.usuarios.size(); j++) {
                    Chiller usuario = auxChill.usuarios.get(j);
                    if (usuario.nick.equals(chiller.nick)) {
                        if (isFound) {
                            usuario.isFollowing = 1;
                        } else {
                            usuario.isFollowing = 0;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same walk as changeFollowingStatusOfChiller, but it writes the blocked flag as the strings
     * "1" or "0" rather than an int.
     */
    public static void changeBloqStatusOfChiller(final Chiller chiller, final boolean isfound) {

        if (ChillApplication.INSTANCE.chillers != null) {
            Chiller auxChiller = (Chiller) ChillApplication.INSTANCE.chillers.get(chiller.nick);
            if (auxChiller != null) {
                if (isfound) {
                    auxChiller.bloqueado = "1";
                } else {
                    auxChiller.bloqueado = "0";
                }
            }
        }

        if (ChillApplication.INSTANCE.chills != null) {
            for (int i = 0; i < ChillApplication.INSTANCE.chills.size(); i++) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.chills.get(i);
                for (int j = 0; j < auxChill.usuarios.size(); j++) {
                    Chiller auxChiller1 = auxChill.usuarios.get(j);
                    if (auxChiller1.nick.equals(chiller.nick)) {
                        if (isfound) {
                            auxChiller1.bloqueado = "1";
                        } else {
                            auxChiller1.bloqueado = "0";
                        }
                        break;
                    }
                }
            }
        }

        if (ChillApplication.INSTANCE.myChills != null) {
            for (int i = 0; i < ChillApplication.INSTANCE.myChills.size(); i++) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.myChills.get(i);
                for (int j = 0; j < auxChill.usuarios.size(); j++) {
                    Chiller usuario = auxChill.usuarios.get(j);
                    if (usuario.nick.equals(chiller.nick)) {
                        if (isfound) {
                            usuario.bloqueado = "1";
                        } else {
                            usuario.bloqueado = "0";
                        }
                        break;
                    }
                }
            }
        }

        if (ChillApplication.INSTANCE.myChillsInvited != null) {
            for (int i = 0; i < ChillApplication.INSTANCE.myChillsInvited.size(); i++) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.myChillsInvited.get(i);
                for (int j = 0; j < auxChill.usuarios.size(); j++) {
                    Chiller usuario = auxChill.usuarios.get(j);
                    if (usuario.nick.equals(chiller.nick)) {
                        if (isfound) {
                            usuario.bloqueado = "1";
                        } else {
                            usuario.bloqueado = "0";
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only myChills is consulted, looked up by idChill. The first user there whose nick matches
     * gets the passed chiller's checkIn value, and an unknown chill id leaves everything
     * unchanged.
     */
    public static void updateCheckInOfChiller(final String idChill, Chiller chiller) {

        if (ChillApplication.INSTANCE.myChills != null) {
            Chill auxChill = (Chill) ChillApplication.INSTANCE.myChills.get(idChill);

            if (auxChill != null) {
                for (int i = 0; i < auxChill.usuarios.size(); i++) {
                    Chiller auxChiller = auxChill.usuarios.get(i);
                    if (auxChiller.nick.equals(chiller.nick)) {
                        auxChiller.checkIn = chiller.checkIn;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies only like and numLikes from the given chill onto the entry with the same id in
     * chills, myChills and myChillsInvited. A null chill does nothing, and the chillers map is not
     * touched.
     */
    public static void changeLikeStatusOfChill(final Chill chill) {
        if (chill != null) {
            if (ChillApplication.INSTANCE.chills != null) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.chills.get(String.valueOf(chill.idChills));
                if (auxChill != null) {
                    auxChill.like = chill.like;
                    auxChill.numLikes = chill.numLikes;
                }
            }

            if (ChillApplication.INSTANCE.myChills != null) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.myChills.get(String.valueOf(chill.idChills));
                if (auxChill != null) {
                    auxChill.like = chill.like;
                    auxChill.numLikes = chill.numLikes;
                }
            }

            if (ChillApplication.INSTANCE.myChillsInvited != null) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.myChillsInvited.get(String.valueOf(chill.idChills));
                if (auxChill != null) {
                    auxChill.like = chill.like;
                    auxChill.numLikes = chill.numLikes;
                }
            }
        }
    }

    /**
     * Works like changeLikeStatusOfChill but copies only numMuro.
     */
    public static void changeNumMuroOfChill(final Chill chill) {
        if (chill != null) {
            if (ChillApplication.INSTANCE.chills != null) {
                Chill auxChill = (Chill) ChillApplication.INSTANCE.chills.get(String.valueOf(chill.idChills));
                if (auxChill != null) {
                    auxChill.numMuro = chill.numMuro;
                }
            }

            if (ChillApplication.INSTANCE.myChills != null) {
                Chill myAuxChill = (Chill) ChillApplication.INSTANCE.myChills.get(String.valueOf(chill.idChills));
                if (myAuxChill != null) {
                    myAuxChill.numMuro = chill.numMuro;
                }
            }

            if (ChillApplication.INSTANCE.myChillsInvited != null) {
                Chill myAuxChill = (Chill) ChillApplication.INSTANCE.myChillsInvited.get(String.valueOf(chill.idChills));
                if (myAuxChill != null) {
                    myAuxChill.numMuro = chill.numMuro;
                }
            }

        }
    }

    /**
     * Overwrites origin's fields with source's only when both are non-null and their idChills
     * compare equal with ==; otherwise origin is untouched. usuarios is assigned by reference, so
     * afterwards both chills share one list object and a change made through either is seen by the
     * other. Fields not listed here, such as numMuro, keep origin's value.
     */
    public static void updateChill(Chill origin, final Chill source) {
        if (origin != null && source != null) {
            if (origin.idChills == source.idChills) {
                origin.fechaIni = source.fechaIni;
                origin.fechaFin = source.fechaFin;
                origin.titulo = source.titulo;
                origin.latitud = source.latitud;
                origin.longitud = source.longitud;
                origin.descrip = source.descrip;
                origin.numLikes = source.numLikes;
                origin.valoracionMedia = source.valoracionMedia;
                origin.numShares = source.numShares;
                origin.like = source.like;
                origin.usuarios = source.usuarios;
                origin.distancia = source.distancia;
                origin.privado = source.privado;
                origin.cancelado = source.cancelado;
                origin.tipoInscripcion = source.tipoInscripcion;
                origin.estado = source.estado;
                origin.direccion = source.direccion;
                origin.chillRecordatorio = source.chillRecordatorio;
                origin.bote = source.bote;
                origin.direccionAmpliada = source.direccionAmpliada;
                origin.estadoPago = source.estadoPago;
                origin.gasto = source.gasto;
            }
        }
    }

    /**
     * Merges source into the objects already stored under its id, so the stored instances remain
     * the same objects and anything referring to them sees the new values. A null source throws
     * NullPointerException.
     */
    public static void updateChillInAllChillList(Chill source) {
        //Update chill in allChills, if exist
        if (ChillApplication.INSTANCE.chills != null) {
            if (ChillApplication.INSTANCE.chills.get(String.valueOf(source.idChills)) != null) {
                updateChill((Chill) ChillApplication.INSTANCE.chills.get(String.valueOf(source.idChills)), source);
            }
        }

        // update chill in myChills if exists
        if (ChillApplication.INSTANCE.myChills != null) {
            if (ChillApplication.INSTANCE.myChills.get(String.valueOf(source.idChills)) != null) {
                updateChill((Chill) ChillApplication.INSTANCE.myChills.get(String.valueOf(source.idChills)), source);
            }
        }

        // update chill in myChillsInvited if exists
        if (ChillApplication.INSTANCE.myChillsInvited != null) {
            if (ChillApplication.INSTANCE.myChillsInvited.get(String.valueOf(source.idChills)) != null) {
                updateChill((Chill) ChillApplication.INSTANCE.myChillsInvited.get(String.valueOf(source.idChills)), source);
            }
        }
    }

    /**
     * Unlike updateChillInAllChillList, this hands source itself to addItem under the same key
     * instead of merging field by field. Ids not yet present in a collection are skipped.
     */
    public static void updateChill(Chill source) {
        //Update chill in allChills, if exist
        if (ChillApplication.INSTANCE.chills != null) {
            if (ChillApplication.INSTANCE.chills.get(String.valueOf(source.idChills)) != null) {
                ChillApplication.INSTANCE.chills.addItem(String.valueOf(source.idChills), source);
            }
        }

        // update chill in myChills if exists
        if (ChillApplication.INSTANCE.myChills != null) {
            if (ChillApplication.INSTANCE.myChills.get(String.valueOf(source.idChills)) != null) {
                ChillApplication.INSTANCE.myChills.addItem(String.valueOf(source.idChills), source);
            }
        }

        // update chill in myChillsInvited if exists
        if (ChillApplication.INSTANCE.myChillsInvited != null) {
            if (ChillApplication.INSTANCE.myChillsInvited.get(String.valueOf(source.idChills)) != null) {
                ChillApplication.INSTANCE.myChillsInvited.addItem(String.valueOf(source.idChills), source);
            }
        }
    }
}
