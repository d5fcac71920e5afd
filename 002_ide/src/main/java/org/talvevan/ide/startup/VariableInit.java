/*
 * Loads the user variables at start-up from the file at Const.VARIABLES_DATA. If the file is
 * missing, it creates it empty and calls VariablesHandler.setAllVariables. Otherwise it reads a
 * stored list of VariableDto, removes the value variables VariableManager reports, and sets each
 * stored variable again by name, description and value.
 */
package org.talvevan.ide.startup;

import java.io.File;
import java.util.List;

import org.eclipse.embedcdt.core.EclipseUtils;
import org.eclipse.ui.IStartup;
import org.talvevan.ide.handlers.VariableManager;
import org.talvevan.ide.handlers.VariablesHandler;
import org.talvevan.ide.pack.source.repository.VariableDto;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;

public class VariableInit implements IStartup {

    @Override
    public void earlyStartup() {
        try {
            File vFile = new File(Const.VARIABLES_DATA);
            if (!vFile.exists()) {
                vFile.createNewFile();
                VariablesHandler.setAllVariables();
            }else{
                // If readObject returns null, the existing variables are left exactly as they
                // were.
                Object object = ProjectUtils.readObject(Const.VARIABLES_DATA);
                if (object != null) {
                    List<VariableDto> variables = (List< VariableDto >) object;
                    VariableManager man = new VariableManager();
                    // The current value variables are removed before the stored ones are set, so
                    // only variables from the file remain.
                    man.removeVariables(man.getValueVariables());
                    for (int i = 0; i < variables.size() ; i++) {
                        EclipseUtils.setVariableValue(variables.get(i).getName(),variables.get(i).getDescription(),variables.get(i).getValue());
                    }
                }
            }
        }catch (Exception e){
            // Any failure, including a stored object that is not a list of VariableDto, is only
            // logged.
            Logging.sys(e);
        }
    }
}
