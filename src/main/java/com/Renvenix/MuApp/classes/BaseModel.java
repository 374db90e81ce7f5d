/*
 * Empty Serializable base type that gives subclasses serializability and adds no fields.
 */
package com.Renvenix.MuApp.classes;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
