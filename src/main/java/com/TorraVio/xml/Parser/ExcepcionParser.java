/*
 * Checked exception of the parser package; it declares no members of its own.
 */
package com.TorraVio.xml.Parser;

public class ExcepcionParser extends Exception {
}
