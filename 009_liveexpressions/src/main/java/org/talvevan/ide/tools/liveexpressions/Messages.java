/*
 * Holds the view's localized strings. The static block makes NLS fill each public static field
 * from the messages bundle by matching the field name to a key.
 */
package org.talvevan.ide.tools.liveexpressions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  static
  {
    // Runs when the class is first loaded, so the fields are filled before any code reads them; a
    // field without a key in the bundle gets no real text.
    NLS.initializeMessages("org.talvevan.ide.tools.liveexpressions.messages", Messages.class);
  }
  
  public static String ExprColumnLabelProvider_addNewExpression;

  
  public static String LiveExpressions_fail;
  
  public static String LiveExpressionsView_expression;
  public static String LiveExpressionsView_type;
  public static String LiveExpressionsView_value;
  public static String LiveExpressionsView_address;
  public static String LiveExpressionsView_size;
  public static String LiveExpressionsView_plot;
  public static String LiveExpressionsView_livewatch;
  public static String LiveExpressionsView_location;
  
  public static String ValueColumnLabelProvider_failedToEvaluateExpression;
  public static String ValueColumnLabelProvider_featureNotAvailable;
  
  public static String LiveExpressionsView_Message_OnlyOpenOCD;
  public static String LiveExpressionsView_Message_TelnetNotConnected;
  public static String LiveExpressionsView_Message_AddIsNotAllowed;
}
