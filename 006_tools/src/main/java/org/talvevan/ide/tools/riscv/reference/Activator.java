/*
 * Plugin activator that keeps the most recently constructed instance in a static field for
 * getInstance and runs a remote data update check on early workbench startup; start and stop only
 * delegate to the superclass.
 */
package org.talvevan.ide.tools.riscv.reference;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin implements IStartup
{
  public static final String PLUGIN_ID = "org.talvevan.ide.tools.riscv.reference";
  
  /**
   * Stays null until the platform constructs the plugin, since only the constructor assigns it.
   */
  private static Activator fgInstance;
  
  public String getBundleId()
  {
    return PLUGIN_ID;
  }
  
  public static Activator getInstance()
  {
    return fgInstance;
  }
  
  public Activator()
  {
    fgInstance = this;
  }
  
  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
  }
  
  @Override
  public void stop(BundleContext context) throws Exception
  {
    super.stop(context);
  }
  
  /**
   * Called by Eclipse early startup mechanism.
   * Checks for remote updates on Eclipse startup.
   */
  @Override
  public void earlyStartup()
  {
    // Check for remote updates on startup
    new RemoteDataUpdateService().checkAndUpdate();
  }
}
