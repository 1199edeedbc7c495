/*
 * Declares an empty class with no fields or methods.
 */
package com.privavo.doctor.ui.msg;

public class GlucoseValueAdapter {

}
