package model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import presenter.OpenProject;
import presenter.ProgressMonitor;

/**
 * Project data for the model tests: a project with its global package and generic basic events
 * made through the model's own API, and reading and writing of XML files.
 */
public final class Fixture {

	private Fixture() {
	}

	/** @return a progress monitor that shows no dialog */
	public static ProgressMonitor monitor() {
		return new ProgressMonitor(null, "test", "test");
	}

	/** @return the global package of a new, opened project with the given mission time */
	public static CPackage project(String name, double missionTime) {
		CProject project = new CProject(name);
		project.setProjectSystemLifeTime(missionTime);
		OpenProject.set(project);
		return project.getGlobalPackage();
	}

	/** @return a new generic basic event of the given model in the library of the package */
	public static CGenericBasicEvent gbe(CPackage pack, String name, GBEmodels model) {
		pack.createGenericBasicEvent(name);
		CGenericBasicEvent gbe = pack.getLibrary().getGenericBasicEvent(name);
		gbe.setModel(model);
		return gbe;
	}

	/** @return a non-repairable event with failure rate lambda */
	public static CGenericBasicEvent nonrep(CPackage pack, String name, double lambda) {
		CGenericBasicEvent gbe = gbe(pack, name, GBEmodels.NONREP);
		gbe.setLambdaOp(lambda);
		return gbe;
	}

	/** @return a repairable event, failure rate lambda, repaired at once on failure after tRep */
	public static CGenericBasicEvent repairable(CPackage pack, String name, double lambda, double tRep) {
		CGenericBasicEvent gbe = gbe(pack, name, GBEmodels.REPAIRABLE);
		gbe.setLambdaOp(lambda);
		gbe.setLambdaSb(lambda);
		gbe.setTCheck(0.0);
		gbe.setTRep(tRep);
		return gbe;
	}

	/** @return a condition event with probability q */
	public static CGenericBasicEvent condition(CPackage pack, String name, double q) {
		CGenericBasicEvent gbe = gbe(pack, name, GBEmodels.IMMEDIATE);
		gbe.setQImm(q);
		gbe.setHImm(0.0);
		gbe.setConditionEvent(true);
		return gbe;
	}

	/** Writes the element as the XML file f */
	public static void write(Element e, File f) throws IOException {
		try (OutputStream os = new FileOutputStream(f)) {
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(e), os);
		}
	}

	/** @return the root element of the XML file f */
	public static Element read(File f) throws IOException, JDOMException {
		return new SAXBuilder().build(f).getRootElement();
	}

	/** @return the element after a trip through its XML text */
	public static Element roundTrip(Element e) throws IOException, JDOMException {
		String xml = new XMLOutputter().outputString(new Document(e));
		return new SAXBuilder().build(new java.io.StringReader(xml)).getRootElement();
	}
}
