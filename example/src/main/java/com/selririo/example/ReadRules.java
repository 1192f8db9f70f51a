/*
 * Command-line example that opens the six rule files in the directory given as the first argument,
 * passes them to the six-stream ReadXml constructor in its required order, and prints each result.
 */
package com.selririo.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.selririo.ReadXml;

/**
 * 用003的ReadXml读取rules目录下的六个规则文件并打印结果
 */
public class ReadRules {

	public static void main(String[] args) throws IOException {
		// With no argument this throws ArrayIndexOutOfBoundsException; a missing file throws
		// FileNotFoundException out of main before any parsing.
		String dir = args[0];
		// try-with-resources closes every stream opened so far, even if a later open or the
		// parsing fails.
		try (InputStream browserVersion = new FileInputStream(new File(dir, "browserVersion.xml"));
				InputStream browserApp = new FileInputStream(new File(dir, "browserApp.xml"));
				InputStream appFeature = new FileInputStream(new File(dir, "appFeature.xml"));
				InputStream browserFeature = new FileInputStream(new File(dir, "browserFeature.xml"));
				InputStream dataRelation = new FileInputStream(new File(dir, "dataRelation.xml"));
				InputStream osUnify = new FileInputStream(new File(dir, "osUnify.xml"))) {
			ReadXml readXml = new ReadXml(browserVersion, browserApp, appFeature, browserFeature, dataRelation, osUnify);

			System.out.println("browserVersionMap: " + readXml.getBrowserVersionMap());
			System.out.println("browserAppMap: " + readXml.getBrowserAppMap());
			System.out.println("appFeatureMap: " + readXml.getAppFeatureMap());
			System.out.println("browserFeatureMap: " + readXml.getBrowserFeatureMap());
			System.out.println("dataRelationList: " + readXml.getDataRelationList());
			System.out.println("osUnifyMap: " + readXml.getOsUnifyMap());
		}
	}

}
