/*
 * Provides static helpers for the studio IDE. It reads the studio version from a "Ver." entry in
 * the install location and reads a project's toolchain name option from its default build
 * configuration. It also describes the calling stack frame and collects the launch configurations
 * mapped to a project. Finally, it downloads a cloud package index, filters and normalizes it, and
 * writes it to the local JSON data path. The methods share no state and need no call order; the
 * version and index methods log their failures instead of throwing.
 */
package org.talvevan.ide.util;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.osgi.framework.Version;
import org.talvevan.ide.pack.source.repository.CloudPackageData;
import org.talvevan.ide.pack.source.repository.Dependencie;
import org.talvevan.ide.pack.source.repository.PackageYmlIndex;

public class StudioUtils {

    /**
     * Reads the studio version from the name of the entry starting with "Ver." in the install location,
     * e.g. "Ver.1-2-0" gives 1.2.0.
     *
     * @return Studio version, 0.0.0 if none can be determined.
     */
    public static Version getStudioVersion() {
        String localVer = "";
        try {
            URI INSTALL_LOCATION = Platform.getInstallLocation().getURL().toURI();
            File localDir = new File(INSTALL_LOCATION);
            if (localDir.exists() && localDir.isDirectory()) {
                // The first matching entry in listing order wins, so with several "Ver." entries
                // the one used depends on the order returned by the file system.
                for (File f : localDir.listFiles()) {
                    if (f.getName().startsWith("Ver.")) {
                        // Splitting on "." takes the segment right after "Ver.", so "Ver.1-2-0"
                        // gives "1-2-0", while "Ver.1.2" would give only "1".
                        localVer = f.getName().split("[.]")[1];
                        break;
                    }
                }
            }
            if (StringUtils.isBlank(localVer))
                localVer = "0.0.0";
            // The OSGi Version constructor rejects malformed text such as "1-2-x" with an
            // IllegalArgumentException, which the catch below turns into 0.0.0.
            return new Version(localVer.replace("-", "."));
        } catch (Exception e) {
            LogsUtil.sys(e);
        }
        return new Version("0.0.0".replace("-", "."));
    }

    /**
     * Obtain the toolchain name configured for the project.
     *
     * @param project The project object.
     * @return String, toolchain.
     */
    public static String getToolchain(IProject project) {
        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
        IConfiguration configuration = buildInfo.getDefaultConfiguration();
        // The option is found by its superclass id; when the toolchain defines no such option, the
        // empty string is returned.
        IOption option = configuration.getToolChain()
                .getOptionBySuperClassId("ilg.gnumcueclipse.managedbuild.cross.riscv.option.toolchain.name");
        if (option != null) {
            // Concatenating "" converts the option value to its String form, giving "null" for a
            // null value.
            return option.getValue() + "";
        }
        return "";
    }

    /**
     * Get the class and method of the caller and the line where the call occurs.
     *
     * @return Format: class-method-line number.
     */
    public static String getTraceInfo() {
        StringBuffer sb = new StringBuffer();
        // Index 0 is this method's own frame, so index 1 is the direct caller that is reported.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        int stacksLen = stacks.length;
        sb.append(stacks[1].getClassName()).append("-").append(stacks[1].getMethodName()).append("-")
                .append(stacks[1].getLineNumber());
        return sb.toString();
    }

    /**
     * Get the launch configurations mapped to the current project.
     *
     * @param project The project object.
     * @return List<ILaunchConfiguration>
     * @throws Exception
     */
    public static List<ILaunchConfiguration> getLaunch(IProject project) throws Exception {
        List<ILaunchConfiguration> list = new ArrayList<ILaunchConfiguration>();
        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations();
        for (ILaunchConfiguration configuration : launchConfigurations) {
            IResource[] mappedResources = configuration.getMappedResources();
            if (mappedResources != null && mappedResources.length > 0) {
                // Only the first mapped resource's project is compared, by reference identity;
                // configurations with no mapped resources are skipped.
                if (project == mappedResources[0].getProject()) {
                    list.add(configuration);
                }
            }
        }
        return list;
    }

    /**
     * Update the cloud index file and save it to the local index path.
     */
    public static void updateCouldPackageFile() {
        try {
            // The index URL comes from the "Cloud_Data_Path" resource key, and both timeouts are
            // 5000 ms, so an unreachable server ends in the catch block and nothing is written.
            URL url = new URL(Const.resource.getString("Cloud_Data_Path"));
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream inputStream = connection.getInputStream();
            String line;
            StringBuilder builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators; JSON tolerates this because raw line
                    // breaks can only fall between tokens.
                    builder.append(line);
                }
            }
            List<CloudPackageData> cDatas = JSON.parseArray(builder.toString(), CloudPackageData.class);
            // Entries with a blank name, version, owner or md5 are dropped, as are non-"tpp"
            // entries without a yml list; "tpp" entries may have none.
            cDatas = cDatas.stream().filter(m -> {
                if (StringUtils.isBlank(m.getName())
                        || StringUtils.isBlank(m.getVersion())
                        || StringUtils.isBlank(m.getOwner())
                        || StringUtils.isBlank(m.getMd5())) {
                    return false;
                }
                if (!"tpp".equals(m.getType())) {
                    if (CollectionUtils.isEmpty(m.getYmlList())) {
                        return false;
                    }
                }
                return true;
            }).collect(Collectors.toList());
            for (CloudPackageData data : cDatas) {
                if (data.getOwner() == null) {
                    data.setOwner("");
                }
                List<PackageYmlIndex> ymlList = data.getYmlList();
                if (CollectionUtils.isNotEmpty(ymlList)) {
                    for (PackageYmlIndex yml : ymlList) {
                        // A yml index entry with a blank owner inherits the owner of its package.
                        if (StringUtils.isBlank(yml.getOwner())) {
                            yml.setOwner(data.getOwner());
                        }
                    }
                }
                // A list with fewer than two dependencies cannot hold a duplicate (name, owner)
                // pair, so it is left as is.
                if ((data.getDependencies() == null || data.getDependencies().size() < 2)) {
                    continue;
                }
                // Keys are lists, so two dependencies with equal name and owner share a group
                // through List equality; the regrouped list may not keep the original order.
                Map<List<String>, List<Dependencie>> groupedDependencies = data.getDependencies().stream()
                        .collect(Collectors.groupingBy(
                                dependencie -> Arrays.asList(dependencie.getName(), dependencie.getOwner()),
                                Collectors.toList()));
                List<Dependencie> filteredList = new ArrayList<>();
                for (Map.Entry<List<String>, List<Dependencie>> entry : groupedDependencies.entrySet()) {
                    List<Dependencie> list = entry.getValue();
                    if (CollectionUtils.isEmpty(list)) {
                        continue;
                    }
                    if (list.size() == 1) {
                        filteredList.add(list.get(0));
                        continue;
                    }
                    // A wildcard "*" entry is dropped whenever its group has a concrete version;
                    // for example, group [*, 1.0, 2.0] keeps the 1.0 and 2.0 entries.
                    List<Dependencie> hasVerList = list.stream()
                            .filter(dependencie -> !dependencie.getVersion().equals("*"))
                            .collect(Collectors.toList());
                    // If every entry for a (name, owner) pair is "*", one of them is kept.
                    if (hasVerList.isEmpty()) {
                        filteredList.add(list.get(0));
                        continue;
                    }
                    filteredList.addAll(hasVerList);
                }
                data.setDependencies(filteredList);
            }
            // The write happens only if download, parsing and filtering all succeed, so a failure
            // leaves the local file untouched.
            ProjectUtils.writeFileByJson(cDatas, Const.JSON_DATA_PATH);
        } catch (Exception e) {
            // Network, parse and write failures are only logged, and the caller gets no signal
            // that the update failed.
            LogsUtil.sys(e);
        }
    }
}
