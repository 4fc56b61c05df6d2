package com.microchip.h3.database.module;

import com.microchip.h3.database.ConfigurationDatabase;
import com.microchip.h3.database.parser.CSPXML;
import com.microchip.h3.database.peripheral.ATDFParser;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.filter.MapFilter;

public class CSPModule extends Module {

	private final String archPath;

	public CSPModule(String name, String id, int major, int minor, int patch, String archPath, StringWriter stdOut, StringWriter stdErr)
	{
		super(Type.CSP, name, id, major, minor, patch, stdOut, stdErr);
		this.archPath = archPath;
	}

	@Override
	public boolean activate() {
		return false;
	}

	@Override
	public boolean deactivate() {
		return false;
	}

	/**
	 * Recursively collects the absolute paths of every file whose name ends in ".xml" below the
	 * given directory, adding them to the caller's list.
	 */
	private static class FileWalker {
		public void walk( String path, List<String> paths ) {

			File root = new File( path );
			File[] list = root.listFiles();

			// listFiles returns null when the path is not a directory or cannot be read. The list
			// is then left unchanged rather than failing.
			if (list == null) return;

			for ( File f : list ) {
				if ( f.isDirectory() ) {
					walk( f.getAbsolutePath(), paths );
				}
				else if (f.getName().matches(".*\\.xml")) {
					paths.add(f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * This method parses the CSP module using the XML file.
	 * It also parses all of its sub files.
	 * 
	 * @param database This is the database the CSP module exists in.
	 * @param variables This is the map of variables to use.
	 * @return A CSP module object.
	 * @throws Exception This is thrown if some error occurs.
	 */
	public static CSPModule Parse(ConfigurationDatabase database, Map<String, String> variables) throws Exception
	{

		// This parses the processor's ATDF file into the database.
		ATDFParser.parse(
				new File(variables.get("__DFP_PACK_DIR") + File.separator + "atdf" + File.separator + variables.get("__PROCESSOR") + ".atdf"),
				database.getATDFTree(),
				database.getPeripheralState(),
				database.getInterruptState(),
				database.getPinState(),
				database.getRegisterState());


		// This parses the CSP module XML file.
		CSPModule cspModule = (CSPModule) Module.ParseCSPModule(database, variables, variables.get("__CSP_DIR"));

		// This walks through the arch path in the csp directory
		// looking for the processor ID xml file, which is the ARCH_DIR
		FileWalker fw = new FileWalker();
		List<String> paths = new ArrayList<>();
		fw.walk( variables.get("__CSP_DIR") + File.separator + cspModule.archPath, paths );

		String archPath = null;
		// The first file named exactly "<__PROCESSOR>.xml" wins. listFiles gives no fixed order,
		// so with duplicates in different subdirectories the chosen one is unspecified.
		for ( String path : paths ) {
			if ( new File(path).getName().equals( variables.get("__PROCESSOR") + ".xml" ) ) {
				archPath = path;
				break;
			}
		}

		if ( archPath == null ) {
			throw new Exception( "Failed to find arch file: " + variables.get("__PROCESSOR") + ".xml" );
		}

		// This sets the __ARCH_DIR variable to be the parent directory of the arch file
		variables.put( "__ARCH_DIR", new File(archPath).getParent() );

		// This loads (as in turns the file into an object) the arch xml.
		File cspFile = new File(archPath);
		// The MapFilter lets the arch xml refer to the variables, including __ARCH_DIR, so that
		// put must stay before this read.
		Serializer serializer = new Persister(new MapFilter(variables));
		CSPXML parser = serializer.read(CSPXML.class, cspFile);
		// A relative core path resolves against the working directory, not the arch directory.
		variables.put( "__CORE_DIR", new File( parser.coreModule.path ).getAbsolutePath() );
		variables.put( "__DATASHEET_NAME", parser.dataSheet.name );

		return cspModule;
	}

}
