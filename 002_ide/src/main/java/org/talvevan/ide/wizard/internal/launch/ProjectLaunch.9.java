/*
 * Builds Eclipse external-tool launch configuration files for a project. createProgramLaunch
 * copies a flat key/value map by field name into a ProjectLaunchProgram through mapToObj, turns
 * each non-empty setting into a typed attribute element with the get*Attribute helpers, and writes
 * the serialized XML as a .launch file in the project root. Environment variables arrive as one
 * bracketed string; mkStringToMap splits it, and getMapAttribute nests the pairs as mapEntry
 * children. The element builders only create nodes, so the caller must append them to the
 * document. extractVectorLength is a separate helper that pulls a vector length out of a string.
 */
package org.talvevan.ide.wizard.internal.launch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.talvevan.ide.tools.logging.Logging;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stateless: every member is static and works only on its arguments.
 */
public class ProjectLaunch {

    /**
     * Keys of launchConfig must match ProjectLaunchProgram field names, and the "launch" and
     * "type" keys also form the file name. Only type "program" produces a file; for any other type
     * the method returns after the object is built. Errors while building or writing the XML are
     * logged and swallowed, but reflection errors from mapToObj propagate to the caller. The
     * caller's map is modified in place by the removals below.
     */
    private static void createProgramLaunch(
        IProject projectHandle,
        Map<String, String> launchConfig
    ) throws Exception {
        // create program runner launch file in the project
        launchConfig.entrySet().removeIf(entry -> entry.getValue() == "");
        launchConfig.entrySet().removeIf(entry -> entry.getValue() == null);
        // Used in the file name; it defaults to "exttool" when the map has no "launch" key.
        String luanchNameType = "exttool";
        if (launchConfig.containsKey("launch")) {
            luanchNameType = launchConfig.get("launch");
        }
        // Stays null without a "type" key; the file name then contains "null" and the "program"
        // check below skips writing.
        String LaunchType = null;
        if (launchConfig.containsKey("type")) {
            LaunchType = launchConfig.get("type");
        }
        // The handle's string form carries a "P/" prefix before the project name, so stripping it
        // leaves the bare name used in paths and variables.
        String projectName = projectHandle.toString().replace("P/", "");
        // Example: project "demo", no "launch" key and type "program" give
        // "demo_exttool_program.launch".
        String luanchname =
            projectName +
            "_" +
            luanchNameType +
            "_" +
            LaunchType +
            ".launch";
        ProjectLaunchProgram proLaunch =
            mapToObj(launchConfig, ProjectLaunchProgram.class);
        // Always set after the copy, so any working-directory value in the map is replaced; the
        // variable resolves to the project's folder in the workspace.
        proLaunch.setATTR_WORKING_DIRECTORY(
            "${workspace_loc:/" + projectName + "}"
        );
        if ("program".equals(LaunchType)) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                Document document = db.newDocument();
                document.setXmlStandalone(true);
                Element launchConfiguration =
                    document.createElement("launchConfiguration");
                launchConfiguration.setAttribute(
                    "type",
                    "org.eclipse.ui.externaltools.ProgramLaunchConfigurationType"
                );
                // Each block appends one attribute only when its getter passes the empty-string
                // check. The order of the blocks fixes the order of child elements in the written
                // file.
                if (proLaunch.getEditedByExternalToolsMainTab() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "editedByExternalToolsMainTab",
                            proLaunch.getEditedByExternalToolsMainTab()
                        )
                    );
                }
                if (proLaunch.getATTR_MERGE_OUTPUT() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_MERGE_OUTPUT",
                            proLaunch.getATTR_MERGE_OUTPUT()
                        )
                    );
                }
                if (proLaunch.getATTR_REFRESH_SCOPE() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_REFRESH_SCOPE",
                            proLaunch.getATTR_REFRESH_SCOPE()
                        )
                    );
                }
                if (proLaunch.getAppendEnvironmentVariables() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.appendEnvironmentVariables",
                            proLaunch.getAppendEnvironmentVariables()
                        )
                    );
                }
                if (proLaunch.getATTR_APPEND_TO_FILE() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_APPEND_TO_FILE",
                            proLaunch.getATTR_APPEND_TO_FILE()
                        )
                    );
                }
                if (proLaunch.getATTR_CAPTURE_IN_FILE() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_CAPTURE_IN_FILE",
                            proLaunch.getATTR_CAPTURE_IN_FILE()
                        )
                    );
                }
                // Paths, arguments and scopes go out as stringAttribute elements; the flags above
                // use booleanAttribute. The element tag tells the launch framework how to type the
                // value.
                if (proLaunch.getATTR_CAPTURE_STDIN_FILE() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_CAPTURE_STDIN_FILE",
                            proLaunch.getATTR_CAPTURE_STDIN_FILE()
                        )
                    );
                }
                if (proLaunch.getATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE",
                            proLaunch.getATTR_LAUNCH_CONFIGURATION_BUILD_SCOPE()
                        )
                    );
                }
                if (proLaunch.getATTR_LOCATION() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_LOCATION",
                            proLaunch.getATTR_LOCATION()
                        )
                    );
                }
                if (proLaunch.getATTR_TOOL_ARGUMENTS() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS",
                            proLaunch.getATTR_TOOL_ARGUMENTS()
                        )
                    );
                }
                if (proLaunch.getATTR_WORKING_DIRECTORY() != "") {
                    launchConfiguration.appendChild(
                        getStringAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_WORKING_DIRECTORY",
                            proLaunch.getATTR_WORKING_DIRECTORY()
                        )
                    );
                }
                if (proLaunch.getATTR_CONSOLE_OUTPUT_ON() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_CONSOLE_OUTPUT_ON",
                            proLaunch.getATTR_CONSOLE_OUTPUT_ON()
                        )
                    );
                }
                if (proLaunch.getATTR_LAUNCH_IN_BACKGROUND() != "") {
                    launchConfiguration.appendChild(
                        getBooleanAttribute(
                            document,
                            "org.eclipse.ui.externaltools.ATTR_LAUNCH_IN_BACKGROUND",
                            proLaunch.getATTR_LAUNCH_IN_BACKGROUND()
                        )
                    );
                }
                // Example: "[PATH,/opt/bin][MODE,debug]" becomes a mapAttribute with two mapEntry
                // children.
                if (proLaunch.getEnvironmentVariables() != "") {
                    // convert proLaunch.getEnvironmentVariables() to a key/value map
                    Map<String, String> mapEnv =
                        mkStringToMap(proLaunch.getEnvironmentVariables());
                    launchConfiguration.appendChild(
                        getMapAttribute(
                            document,
                            "org.eclipse.debug.core.environmentVariables",
                            mapEnv
                        )
                    );
                }

                // The root is attached only after all its children exist; a Document accepts a
                // single root element.
                document.appendChild(launchConfiguration);
                // Serializing to memory first turns the XML into the InputStream that IFile.create
                // needs.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                Source xmlSource = new DOMSource(document);
                Result outputTarget = new StreamResult(outputStream);
                TransformerFactory tff = TransformerFactory.newInstance();
                Transformer tf = tff.newTransformer();
                tf.setOutputProperty(OutputKeys.INDENT, "yes");
                tf.transform(xmlSource, outputTarget);
                InputStream input = new ByteArrayInputStream(
                    outputStream.toByteArray()
                );
                // Yields a path like "/demo_exttool_program.launch", which getFile resolves
                // against the project, placing the file in the project root.
                File concat = new File("/", luanchname);
                IFile iFile = projectHandle.getFile(concat.getPath());
                // A rerun never overwrites an existing launch file with the same name.
                if (!iFile.exists()) {
                    iFile.create(input, true, null);
                    // The refresh makes the workspace pick up the new file right away.
                    iFile.refreshLocal(IResource.DEPTH_ONE, null);
                }
            } catch (Exception e) {
                Logging.logError("Exception occurred", e, "");
            }
        }
    }

    /**
     * Creates a detached key/value element for a boolean setting. The value is written as given,
     * with no check that it is "true" or "false".
     */
    public static Element getBooleanAttribute(
        Document doc,
        String key,
        String value
    ) {
        Element childNode = doc.createElement("booleanAttribute");
        childNode.setAttribute("key", key);
        childNode.setAttribute("value", value);
        return childNode;
    }

    public static Element getStringAttribute(
        Document doc,
        String key,
        String value
    ) {
        Element childNode = doc.createElement("stringAttribute");
        childNode.setAttribute("key", key);
        childNode.setAttribute("value", value);
        return childNode;
    }

    public static Element getIntAttribute(
        Document doc,
        String key,
        String value
    ) {
        Element childNode = doc.createElement("intAttribute");
        childNode.setAttribute("key", key);
        childNode.setAttribute("value", value);
        return childNode;
    }

    /**
     * Adds one listEntry child per array element, keeping array order. An empty array gives a
     * listAttribute with no children.
     */
    public static Element getListAttribute(
        Document doc,
        String key,
        String[] value
    ) {
        Element childNode = doc.createElement("listAttribute");
        childNode.setAttribute("key", key);

        for (int i = 0; i < value.length; i++) {
            childNode.appendChild(getListEntry(doc, value[i]));
        }
        return childNode;
    }

    public static Element getListEntry(Document doc, String value) {
        Element childNode = doc.createElement("listEntry");
        childNode.setAttribute("value", value);
        return childNode;
    }

    /**
     * Reads each "[KEY,VALUE]" group in turn. The non-greedy pattern stops at the first closing
     * bracket, so groups cannot nest, and text outside brackets is ignored.
     */
    public static Map<String, String> mkStringToMap(String str) {
        Map<String, String> map = new HashMap<String, String>();
        String regStr = "\\[(.*?)\\]";
        Pattern p = Pattern.compile(regStr);
        Matcher m = p.matcher(str);
        while (m.find()) {
            // The trim applies to the whole group and not to each piece. For example, "[ A , 1 ]"
            // gives the key "A " and the value " 1".
            String contentstr = m.group(1).toString().trim();
            String[] MapEntry = contentstr.split(",");
            // Only the first two comma-separated pieces are used, so "[A,1,2]" yields A=1. A later
            // group with the same key replaces the earlier one.
            if (MapEntry[0] != "" && MapEntry[1] != "") map.put(
                MapEntry[0],
                MapEntry[1]
            );
        }
        return map;
    }

    public static Element getMapAttribute(
        Document doc,
        String key,
        Map<String, String> map
    ) {
        Element childNode = doc.createElement("mapAttribute");
        childNode.setAttribute("key", key);
        // Entries follow HashMap iteration order, so the file may list variables in a different
        // order from the source string.
        map.forEach(
            (mpkey, mpvalue) ->
            childNode.appendChild(getMapEntry(doc, mpkey, mpvalue))
        );
        return childNode;
    }

    public static Element getMapEntry(Document doc, String key, String value) {
        Element childNode = doc.createElement("mapEntry");
        childNode.setAttribute("key", key);
        childNode.setAttribute("value", value);
        return childNode;
    }

    /**
     * Creates the target through its no-argument constructor, then fills each field declared
     * directly on the class whose name is a key in the map. Inherited fields and unmatched fields
     * keep their defaults. Field.set throws if a value's type does not fit the field.
     */
    public static <T> T mapToObj(Map<?, ?> source, Class<T> target)
        throws Exception {
        Field[] fields = target.getDeclaredFields();
        T o = target.newInstance();
        Object val = null;
        for (Field field : fields) {
            if ((val = source.get(field.getName())) != null) {
                // Needed because the fields are normally private.
                field.setAccessible(true);
                field.set(o, val);
            }
        }
        return o;
    }

    /**
     * Returns the first matching width, for example "512" from "rv64gc_zv512b". Null, empty or
     * non-matching input falls back to "128". Only the four listed widths are recognized.
     */
    public static String extractVectorLength(String input) {
        Pattern PATTERN = Pattern.compile("zv(128|256|512|1024)b");
        if (input != null && !input.isEmpty()) {
            Matcher matcher = PATTERN.matcher(input);
            if (matcher.find()) {
                return matcher.group(1);
            }
            return "128";
        }
        return "128";
    }
}
