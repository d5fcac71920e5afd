/*
 * Runs when an Eclipse project is renamed and updates the project's launch configurations to
 * match. It finds every .launch file under the project directory whose name contains the old
 * project name. In each one it points the project, program and mapped-resource attributes at the
 * new name and renames the file. It then replaces the old launch file names with the new ones in
 * every regular file under that directory. The three-argument initialize must first receive an
 * IProject with RenameArguments, because createPreChange reads the project and both names from the
 * fields it sets.
 */
package org.talvevan.ide.rename;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.talvevan.ide.tools.logging.Logging;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NuRenameParticipant extends RenameParticipant {
    /**
     * These fields are shared between initialize and modifyFileOrContent and stay null until
     * initialize sees a project rename.
     */
    IProject project = null;
    String newName = null;
    String oldName = null;

    /**
     * Always returns true, so the participant accepts any element; the fields are set up by the
     * three-argument overload instead.
     */
    @Override
    protected boolean initialize(Object element) {
        return true;
    }

    @Override
    public String getName() {
        return null;
    }



    /**
     * Always reports OK, so this participant never blocks the rename or adds a warning to it.
     */
    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
        return RefactoringStatus.create(Status.OK_STATUS);
    }

    // 初始化
    @Override
    public boolean initialize(RefactoringProcessor processor, Object element, RefactoringArguments arguments) {

        // Any other element or argument type leaves the fields null; oldName is read from the
        // project itself rather than from the arguments.
        if (element instanceof IProject && arguments instanceof RenameArguments) {
            project = (IProject) element;
            RenameArguments renameArgs = (RenameArguments) arguments;
            newName = renameArgs.getNewName();
            oldName = project.getName();
        }

        // The fields are set before delegating; the base class then calls initialize(Object),
        // which always returns true here.
        return super.initialize(processor, element, arguments);
    }

    /**
     * Works directly on the files on disk in two passes: first it edits and renames the matching
     * launch files, then it rewrites references to their old names in every file under the
     * project.
     */
    private void modifyFileOrContent() {
        // getLocation gives the project's directory in the file system, and Files.walk descends
        // through all of its subdirectories.
        Path directoryPath = project.getLocation().toPath();
        List<Path> matchingFiles = new ArrayList<>();

        // A failure while walking, parsing or transforming stops all remaining work and is only
        // logged, while failures in a single move or a single content rewrite are logged and
        // skipped.
        try {
            // 递归查找文件名包含旧项目名的 .launch 文件
            Files.walk(directoryPath)
                    .filter(Files::isRegularFile)
                    .filter(path -> path.toFile().getName().contains(oldName) &&
                            path.toFile().getName().endsWith(".launch"))
                    .forEach(matchingFiles::add);

            // 没找到.launch文件，不需要修改同步配置文件
            if (CollectionUtils.isEmpty(matchingFiles)) {
                // The name test is a substring match, so for oldName "demo" both "demo
                // Debug.launch" and "demo2 Debug.launch" are picked up, but "other.launch" is not.
                return;
            }

            // Each file is parsed, edited, written back in place and only then moved to its new
            // name, so the move carries the edited content.
            List<Path> otherProjectFiles = new ArrayList<>();
            for (Path file : matchingFiles) {
                File inputFile = file.toFile();
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // 禁止解析外部实体
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // If the parser does not support one of these features, setFeature throws, and the
                // outer catch then ends the whole run.
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // This parses the file at its original path, before any rename has happened.
                Document doc = dBuilder.parse(inputFile);

                // 规范化XML结构
                doc.getDocumentElement().normalize();

                // 获取所有 <launchConfiguration> 节点
                NodeList configNodes = doc.getElementsByTagName("launchConfiguration");

                // 只处理第一个 <launchConfiguration> 节点
                if (configNodes.getLength() > 0) {
                    // Only the direct children of the first launchConfiguration element are
                    // examined; any later launchConfiguration elements are left untouched.
                    Node configNode = configNodes.item(0);
                    if (configNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element configElement = (Element) configNode;
                        // 获取当前 <launchConfiguration> 的所有子节点（<stringAttribute>）
                        NodeList attributes = configElement.getChildNodes();

                        // getChildNodes also returns whitespace text nodes, and the ELEMENT_NODE
                        // check skips them.
                        for (int i = 0; i < attributes.getLength(); i++) {
                            Node node = attributes.item(i);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element attrElement = (Element) node;
                                String key = attrElement.getAttribute("key");

                                // 检查是否需要修改
                                if ("org.eclipse.cdt.launch.PROJECT_ATTR".equals(key)) {
                                    if (!this.oldName.equals(attrElement.getAttribute("value"))) {
                                        otherProjectFiles.add(file);
                                    }
                                    // For example, renaming "demo" to "blink" sets value="blink"
                                    // here.
                                    attrElement.setAttribute("value", this.newName);

                                } else if ("org.eclipse.cdt.launch.PROGRAM_NAME".equals(key)) {
                                    // The old value is overwritten with a fixed layout; for
                                    // newName "blink" it becomes "Debug/blink.elf".
                                    attrElement.setAttribute("value", "Debug/" + this.newName + ".elf");
                                } else if ("org.eclipse.debug.core.MAPPED_RESOURCE_PATHS".equals(key)) {
                                    // 获取列表元素
                                    NodeList childNodes = attrElement.getChildNodes();

                                    // 修改第二个子节点的值
                                        Node item = childNodes.item(1); // 索引从 0 开始，1 是第二个节点
                                        // item(1) counts every kind of child node, text included,
                                        // not only elements; the chosen node's value becomes "/" +
                                        // newName, for example "/blink".
                                        Element valueElement = (Element) item;
                                        valueElement.setAttribute("value", "/" + this.newName);

                                }
                            }
                        }
                    }
                }

                if (otherProjectFiles.contains(file)) {
                    continue;
                }
                // 保存修改后的文件
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                // A default Transformer serialises the whole edited DOM back over the same input
                // file.
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(doc);
                StreamResult result = new StreamResult(inputFile);
                transformer.transform(source, result);
                // 构造新文件路径
                Path newFileName = file.getParent().resolve(file.getFileName().toString().replace(this.oldName, this.newName));

                // 重命名文件
                try {
                    // Every occurrence of oldName in the file name is replaced, so "demo
                    // Debug.launch" becomes "blink Debug.launch". REPLACE_EXISTING overwrites any
                    // file already at that name, and a failed move is logged without stopping the
                    // loop.
                    Files.move(file, newFileName, StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    Logging.logError("Exception occurred", e, "");
                }
            }

            // 遍历所有文件和内容，进行替换
            Files.walk(directoryPath)
                    .filter(Files::isRegularFile)
                    .forEach(path -> {
                        // This second walk runs after the moves, so it sees the renamed files.
                        // Every regular file is read byte for byte; only a file that
                        // names a renamed launch file is written back.
                        try {
                            String original = new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1);
                            String content = original;
                            // 这里需要处理多个替换
                            for (Path renamedFile : matchingFiles) {
                                if (otherProjectFiles.contains(renamedFile)) {
                                    continue;
                                }
                                // matchingFiles still holds the paths from before the move, so
                                // each old launch file name is swapped for its renamed form. For
                                // example, "demo Debug.launch" becomes "blink Debug.launch".
                                String renamedName = renamedFile.getFileName().toString().replace(this.oldName, this.newName);
                                content = content.replace(new String(renamedFile.getFileName().toString().getBytes(), StandardCharsets.ISO_8859_1),
                                        new String(renamedName.getBytes(), StandardCharsets.ISO_8859_1));
                            }
                            if (!content.equals(original)) {
                                Files.write(path, content.getBytes(StandardCharsets.ISO_8859_1));
                            }
                        } catch (Exception e) {
                            // A file that cannot be read or written is logged, and the walk
                            // continues with the next file.
                            Logging.logError("Exception occurred", e, "");
                        }
                    });

        } catch (Exception e) {
            // This catch only covers the first walk, the XML steps and the start of the second
            // walk; per-file problems are handled by the inner catches.
            Logging.logError("Exception occurred", e, "");
        }
    }


    /**
     * The edits are a change that runs before the rename, while the project still has its old name
     * and folder, and refreshLocal then makes the workspace pick up the renamed and rewritten
     * files. Creating the change edits nothing: the rename dialog also creates changes for names
     * it only tries.
     */
    @Override
    public Change createPreChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        return new Change() {
            @Override
            public String getName() {
                return "Launch files of " + oldName;
            }

            @Override
            public void initializeValidationData(IProgressMonitor monitor) {
            }

            @Override
            public RefactoringStatus isValid(IProgressMonitor monitor) {
                return new RefactoringStatus();
            }

            @Override
            public Change perform(IProgressMonitor monitor) throws CoreException {
                // 在这里实现重命名后的额外处理
                modifyFileOrContent();
                project.refreshLocal(IResource.DEPTH_INFINITE, null);
                return null;
            }

            @Override
            public Object getModifiedElement() {
                return project;
            }
        };
    }

    /**
     * Everything is done by the change that runs before the rename.
     */
    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        return null;
    }


}
