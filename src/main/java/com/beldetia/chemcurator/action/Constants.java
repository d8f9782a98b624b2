/*
 * Holds the layer path of the File menu for action registrations.
 */
package com.beldetia.chemcurator.action;

/**
 * Layer paths shared by the action registrations.
 */
final class Constants {

  static final String FILE_PATH = "Menu/File";

  private Constants() {
  }
}
