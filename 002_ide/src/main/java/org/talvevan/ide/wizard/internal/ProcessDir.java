/*
 * Resolves the install directories of a project yml's sdk, ssp, bsp, csp, osp, mwp and app
 * packages, and builds a base path for each. The constructor clears every field, then fills each
 * one from its package list, with a fixed default when none is given. getBaseDir then joins the
 * directories with "/" according to the type asked for. All state is static, so instances share
 * it: building a new ProcessDir replaces what an earlier one read.
 */
package org.talvevan.ide.wizard.internal;

import org.talvevan.ide.pack.source.repository.ProjectPackageYml;

public class ProcessDir {
	/**
	 * Shared by all instances. They are null only before the first constructor call; afterwards
	 * each holds either a yml value or its default.
	 */
	private static String sdkInstallDir = null;
	private static String sspInstallDir = null;
	private static String bspInstallDir = null;
	private static String cspInstallDir = null;
	private static String ospInstallDir = null;
	private static String mwpInstallDir = null;
	private static String appInstallDir = null;
	
	/**
	 * Set from each package's codemanage custom flag. When true, getBaseDir returns that package's
	 * install dir as given instead of nesting it under the SDK dir.
	 */
	private static boolean sdkCustom = false;
	private static boolean sspCustom = false;
	private static boolean bspCustom = false;
	private static boolean cspCustom = false;
	private static boolean ospCustom = false;
	private static boolean mwpCustom = false;
	private static boolean appCustom = false;
	
    public ProcessDir(ProjectPackageYml yml) {
    	// The fields are static, so they must be reset first. Without this, a yml that lacks a
    	// package type would keep the previous project's directory and custom flag.
    	sdkInstallDir = null;
    	sspInstallDir = null;
    	bspInstallDir = null;
    	cspInstallDir = null;
    	ospInstallDir = null;
    	mwpInstallDir = null;
    	appInstallDir = null;
    	
    	sdkCustom = false;
    	sspCustom = false;
    	bspCustom = false;
    	cspCustom = false;
    	ospCustom = false;
    	mwpCustom = false;
    	appCustom = false;
    	
    	//读取目录
    	setSDKInstallDir(yml);
    	// These setters do not depend on one another. getBaseDir needs all of them set, because
    	// the ssp and bsp paths combine the sdk and ssp dirs.
    	setSSPInstallDir(yml);
    	setCSPInstallDir(yml);
    	setBspInstallDir(yml);
    	setOPSInstallDir(yml);
    	setMWPInstallDir(yml);
    	setAPPInstallDir(yml);
    }
    /**
     * Maps a type key to a directory. Non-custom ssp, bsp, csp, osp and mwp are nested under the
     * SDK dir, and any unknown key returns the app dir. For example, "bsp" with every default
     * gives SDK/SoC/ssp/Board/bsp. A null key throws NullPointerException, as a String switch
     * does.
     */
    public String getBaseDir(String tyleStr) {
    	String separator = "/";
    	String baseDir = null;
		switch (tyleStr) {
		case "sdk":
			baseDir = sdkCustom ? sdkInstallDir : sdkInstallDir;
			break;
		case "ssp":
			// With defaults this is SDK/SoC/ssp/Common.
			baseDir = sspCustom ? sspInstallDir : sdkInstallDir + separator + "SoC" + separator + sspInstallDir + separator + "Common";
			break;
		case "bsp":
			baseDir = bspCustom ? bspInstallDir : sdkInstallDir + separator + "SoC" + separator + sspInstallDir + separator + "Board" + separator + bspInstallDir;
			break;
		case "csp":
			// With defaults this is SDK/NMSIS.
			baseDir =  cspCustom ? cspInstallDir : sdkInstallDir + separator + cspInstallDir;
			break;
		case "osp":
			// With defaults this is SDK/OS/ops.
			baseDir = ospCustom ? ospInstallDir : sdkInstallDir + separator + "OS" + separator + ospInstallDir;
			break;
		case "mwp":
			// With defaults this is SDK/Components/mwp.
			baseDir = mwpCustom ? mwpInstallDir : sdkInstallDir + separator + "Components" + separator + mwpInstallDir;
			break;
		case "app":
			baseDir = appCustom ? appInstallDir : appInstallDir;
			break;
		default:
			baseDir = appInstallDir;
			break;
		}
		return baseDir;
    }
    /**
     * Each pass overwrites the previous one, so the last entry whose getter chain succeeds wins.
     * Entries that throw are skipped without a trace. If only the custom lookup throws, the new
     * dir is kept with the earlier flag. An empty list, or one where every entry fails, leaves the
     * field null for the default below.
     */
    private static void setSDKInstallDir( ProjectPackageYml yml) {
    	if(yml.getSdk().size() > 0) {
    		for(int i = 0; i < yml.getSdk().size(); i++) {
    			try {
    				sdkInstallDir = yml.getSdk().get(i).getPackageYmlIndex().getCodemanage().getInstalldir();
    				sdkCustom = Boolean.valueOf(yml.getSdk().get(i).getPackageYmlIndex().getCodemanage().getCustom());
    			} catch (Exception e) {}
    		}
    	}
        // Applies when no entry supplied a directory, including when the last entry's installdir
        // was null.
        if(sdkInstallDir == null) {
        	sdkInstallDir = "SDK";
        }
    }
    private static void setSSPInstallDir( ProjectPackageYml yml) {
    	if(yml.getSsp().size() > 0) {
    		for(int i = 0; i < yml.getSsp().size(); i++) {
    			try {
    				sspInstallDir = yml.getSsp().get(i).getPackageYmlIndex().getCodemanage().getInstalldir();
    				sspCustom = Boolean.valueOf(yml.getSsp().get(i).getPackageYmlIndex().getCodemanage().getCustom());
    			} catch (Exception e) {}
    		}
    	}
        if(sspInstallDir == null) {
        	sspInstallDir = "ssp";
        }
    }
    private static void setBspInstallDir( ProjectPackageYml yml) {
    	if(yml.getBsp().size() > 0) {
    		for(int i = 0; i < yml.getBsp().size(); i++) {
    			try {
    				bspInstallDir = yml.getBsp().get(i).getPackageYmlIndex().getCodemanage().getInstalldir();
    				bspCustom = Boolean.valueOf(yml.getBsp().get(i).getPackageYmlIndex().getCodemanage().getCustom());
    			} catch (Exception e) {}
    		}
    	}
        if(bspInstallDir == null) {
        	bspInstallDir = "bsp";
        }
    }
    private static void setMWPInstallDir( ProjectPackageYml yml) {
    	if(yml.getMwp().size() > 0) {
    		for(int i = 0; i < yml.getMwp().size(); i++) {
    			try {
    				mwpInstallDir = yml.getMwp().get(i).getPackageYmlIndex().getCodemanage().getInstalldir();
    				mwpCustom = Boolean.valueOf(yml.getMwp().get(i).getPackageYmlIndex().getCodemanage().getCustom());
    			} catch (Exception e) {}
    		}
    	}
        if(mwpInstallDir == null) {
        	mwpInstallDir = "mwp";
        }
    }
    private static void setOPSInstallDir( ProjectPackageYml yml) {
    	if(yml.getOsp().size() > 0) {
    		for(int i = 0; i < yml.getOsp().size(); i++) {
    			try {
    				ospInstallDir = yml.getOsp().get(i).getPackageYmlIndex().getCodemanage().getInstalldir();
    				ospCustom = Boolean.valueOf(yml.getOsp().get(i).getPackageYmlIndex().getCodemanage().getCustom());
    			} catch (Exception e) {}
    		}
    	}
        if(ospInstallDir == null) {
        	// The default here is "ops", which differs from the "osp" type key used by getBaseDir.
        	ospInstallDir = "ops";
        }
    }
    private static void setAPPInstallDir( ProjectPackageYml yml) {
    	if(yml.getApp().size() > 0) {
    		for(int i = 0; i < yml.getApp().size(); i++) {
    			try {
    				appInstallDir = yml.getApp().get(i).getPackageYmlIndex().getCodemanage().getInstalldir();
    				appCustom = Boolean.valueOf(yml.getApp().get(i).getPackageYmlIndex().getCodemanage().getCustom());
    			} catch (Exception e) {}
    		}
    	}
        if(appInstallDir == null) {
        	appInstallDir = "application";
        }
    }
    /**
     * This is an instance method, unlike the other setters, but it writes the same static fields.
     */
    private void setCSPInstallDir( ProjectPackageYml yml) {
    	if(yml.getCsp().size() > 0) {
    		for(int i = 0; i < yml.getCsp().size(); i++) {
    			try {
    				cspInstallDir = yml.getCsp().get(i).getPackageYmlIndex().getCodemanage().getInstalldir();
    				cspCustom = Boolean.valueOf(yml.getCsp().get(i).getPackageYmlIndex().getCodemanage().getCustom());
    			} catch (Exception e) {}
    		}
    	}
        if(cspInstallDir == null) {
        	cspInstallDir = "NMSIS";
        }
    }
}
