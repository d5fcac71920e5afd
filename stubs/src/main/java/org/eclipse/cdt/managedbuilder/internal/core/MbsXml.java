/* Stand-in for the CDT managed build model (org.eclipse.cdt.managedbuilder.core), which no reachable registry serves. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes the model in one XML form, used both by the shipped project types
 * (projectTypes.xml) and by a project's .cproject file:
 * configuration > toolChain > (option | tool > option), option > (enumeratedOptionValue | listOptionValue).
 */
public class MbsXml {
	static final String[] CONFIGURATION_ATTRIBUTES = { "artifactName", "artifactExtension", "targetTool", "prebuildStep",
			"postbuildStep", "preannouncebuildStep", "postannouncebuildStep", "managedBuildOn", "parallelBuildOn" };

	static Document parse(InputStream in) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static Map<String, ProjectType> projectTypes;

	/** The project types shipped in projectTypes.xml, by id. */
	public static synchronized Map<String, ProjectType> projectTypes() {
		// Project types come from the projectTypes.xml resource beside this class, read once and
		// kept for the life of the class; CDT builds them from the buildDefinitions extension
		// point of installed plug-ins.
		if (projectTypes == null) {
			try (InputStream in = MbsXml.class.getResourceAsStream("projectTypes.xml")) {
				projectTypes = readProjectTypes(in, new java.util.HashMap<>());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return projectTypes;
	}

	/** Gives the build info a new, empty managed project. */
	public static ManagedProject newManagedProject(ManagedBuildInfo info, ProjectType type) {
		info.setManagedProject(new ManagedProject(info.project));
		info.managedProject.projectType = type;
		return info.managedProject;
	}

	static Map<String, ProjectType> readProjectTypes(InputStream in, Map<String, ProjectType> types) throws Exception {
		for (Element t : children(parse(in).getDocumentElement(), "projectType")) {
			ProjectType type = new ProjectType(t.getAttribute("id"), t.getAttribute("name"));
			if (t.hasAttribute("copyOf")) {
				type.configurations.addAll(types.get(t.getAttribute("copyOf")).configurations);
			}
			for (Element c : children(t, "configuration")) {
				type.configurations.add(readConfiguration(c));
			}
			types.put(type.id, type);
		}
		return types;
	}

	public static ManagedBuildInfo readBuildInfo(IProject project, InputStream in) throws Exception {
		Element root = parse(in).getDocumentElement();
		ManagedBuildInfo info = new ManagedBuildInfo(project);
		for (Element c : children(root, "configuration")) {
			Configuration configuration = readConfiguration(c);
			configuration.managedProject = info.managedProject;
			info.managedProject.configurations.add(configuration);
		}
		info.managedProject.projectType = projectTypes().get(root.getAttribute("projectType"));
		info.defaultConfigurationId = root.getAttribute("defaultConfiguration");
		info.selectedConfigurationId = root.getAttribute("selectedConfiguration");
		return info;
	}

	static Configuration readConfiguration(Element c) {
		Element tc = children(c, "toolChain").get(0);
		ToolChain toolChain = new ToolChain(tc.getAttribute("id"), tc.getAttribute("name"));
		readOptions(tc, toolChain.options);
		for (Element t : children(tc, "tool")) {
			toolChain.tools.add(readTool(t));
		}
		Configuration configuration = new Configuration(c.getAttribute("id"), c.getAttribute("name"), toolChain);
		for (String a : CONFIGURATION_ATTRIBUTES) {
			if (c.hasAttribute(a)) {
				configuration.attributes.put(a, c.getAttribute(a));
			}
		}
		for (Element r : children(c, "resourceConfiguration")) {
			ResourceConfiguration rc = new ResourceConfiguration(r.getAttribute("path"));
			for (Element t : children(r, "tool")) {
				rc.tools.add(readTool(t));
			}
			configuration.resourceConfigurations.put(rc.path, rc);
		}
		return configuration;
	}

	static Tool readTool(Element t) {
		Tool tool = new Tool(t.getAttribute("id"), t.getAttribute("name"), t.getAttribute("command"));
		readOptions(t, tool.options);
		return tool;
	}

	static void readOptions(Element holder, List<Option> options) {
		for (Element o : children(holder, "option")) {
			int type = Arrays.asList(Option.TYPES).indexOf(o.getAttribute("valueType"));
			Object defaultValue;
			if (type >= Option.STRING_LIST) {
				defaultValue = new ArrayList<String>();
			} else if (type == Option.BOOLEAN) {
				defaultValue = Boolean.valueOf(o.getAttribute("defaultValue"));
			} else {
				defaultValue = o.getAttribute("defaultValue");
			}
			Option option = new Option(o.getAttribute("id"), o.getAttribute("name"), type, o.getAttribute("command"),
					defaultValue);
			for (Element e : children(o, "enumeratedOptionValue")) {
				option.enumNames.put(e.getAttribute("id"), e.getAttribute("name"));
				option.enumCommands.put(e.getAttribute("id"), e.getAttribute("command"));
			}
			if (type >= Option.STRING_LIST) {
				List<String> values = new ArrayList<>();
				children(o, "listOptionValue").forEach(v -> values.add(v.getAttribute("value")));
				option.value = values;
			} else if (o.hasAttribute("value")) {
				option.value = type == Option.BOOLEAN ? Boolean.valueOf(o.getAttribute("value")) : o.getAttribute("value");
			}
			options.add(option);
		}
	}

	/**
	 * Writes configuration elements straight under the cproject root, each option with its full
	 * definition; a .cproject written by CDT nests configurations in storageModule, cconfiguration
	 * and folderInfo elements and keeps only values with superClass links, so readBuildInfo finds
	 * no configuration in such a file.
	 */
	public static void writeBuildInfo(ManagedBuildInfo info, OutputStream out) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("cproject");
		doc.appendChild(root);
		if (info.managedProject.projectType != null) {
			root.setAttribute("projectType", info.managedProject.projectType.getId());
		}
		if (info.getDefaultConfiguration() != null) {
			root.setAttribute("defaultConfiguration", info.getDefaultConfiguration().getId());
		}
		if (info.selectedConfigurationId != null) {
			root.setAttribute("selectedConfiguration", info.selectedConfigurationId);
		}
		for (Configuration c : info.managedProject.configurations) {
			Element ce = element(root, "configuration", c.id, c.name);
			c.attributes.forEach(ce::setAttribute);
			Element tc = element(ce, "toolChain", c.toolChain.id, c.toolChain.name);
			writeOptions(tc, c.toolChain.options);
			c.toolChain.tools.forEach(t -> writeTool(tc, t));
			for (ResourceConfiguration r : c.resourceConfigurations.values()) {
				Element re = doc.createElement("resourceConfiguration");
				re.setAttribute("path", r.path);
				ce.appendChild(re);
				r.tools.forEach(t -> writeTool(re, t));
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
	}

	static Element element(Element parent, String tag, String id, String name) {
		Element e = parent.getOwnerDocument().createElement(tag);
		e.setAttribute("id", id);
		e.setAttribute("name", name);
		parent.appendChild(e);
		return e;
	}

	static void writeTool(Element parent, Tool tool) {
		Element te = element(parent, "tool", tool.id, tool.name);
		te.setAttribute("command", tool.command);
		writeOptions(te, tool.options);
	}

	@SuppressWarnings("unchecked")
	static void writeOptions(Element holder, List<Option> options) {
		for (Option o : options) {
			Element oe = element(holder, "option", o.id, o.name);
			oe.setAttribute("valueType", Option.TYPES[o.valueType]);
			oe.setAttribute("command", o.command);
			if (!(o.defaultValue instanceof List)) {
				oe.setAttribute("defaultValue", String.valueOf(o.defaultValue));
			}
			o.enumNames.forEach((id, name) -> {
				Element e = element(oe, "enumeratedOptionValue", id, name);
				e.setAttribute("command", o.enumCommands.get(id));
			});
			if (o.value instanceof List) {
				for (String v : (List<String>) o.value) {
					Element le = holder.getOwnerDocument().createElement("listOptionValue");
					le.setAttribute("value", v);
					oe.appendChild(le);
				}
			} else if (o.value != null) {
				oe.setAttribute("value", String.valueOf(o.value));
			}
		}
	}
}
