/*
 * Declares no fields, so any JSON object deserialized into it keeps nothing.
 */
package com.oblevia.model;

public class EmptyModel {
}
