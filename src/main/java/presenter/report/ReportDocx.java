package presenter.report;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import model.CModel;
import model.CNameValueUnitListEntry;
import model.CPackage;
import model.CProject;
import model.CResultList;
import model.CSystemModel;
import model.StringArrayListEntry;
import model.faulttree.CFaultTree;

import org.apache.poi.wp.usermodel.HeaderFooterType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSimpleField;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;

import presenter.Presenter;
import presenter.ProgressMonitor;
import presenter.ProjectModelPresenter;
import presenter.SystemModelPresenter;

import view.TextOutput;

/**
 * Writes the report of the opened project into a Word document (.docx), laid out by
 * ReportOptions.
 * <p>
 * The report is the part of the document that starts at the bookmark REPORT_BOOKMARK and runs to
 * its end. Updating a report replaces that part and keeps everything before it, so a document
 * with an own title page or introduction can be updated again and again. The report is a section
 * of its own: its page size comes from ReportOptions and its pages are counted from 1.
 * <p>
 * The first page of the report holds the title and the contents. Then each system model has one
 * page with its name, description and drawing, in the order of the top models, each followed by
 * its subtrees (once only or under each top model). The evaluation results, cut sets and
 * importances of the models follow the drawings. Because each drawing fills exactly one page,
 * the page of each model is known before it is drawn; the drawings show these pages at links and
 * transfer gates through Presenter.getReportPage.
 * <p>
 * Models share their generic basic events, so the report evaluates each model before it draws
 * it and collects its results; the subtrees drawn under a top model show the values of the top
 * model's evaluation.
 */
public class ReportDocx {

	/** Name of the bookmark at the start of the report in the document */
	private static final String REPORT_BOOKMARK = "ProjectReport";

	/** Page margins in twips (2 cm) */
	private static final int MARGIN = 1134;

	/** Distance of the footer from the page edge in twips (1 cm) */
	private static final int FOOTER_DISTANCE = 567;

	/** EMU (unit of picture sizes) per twip */
	private static final int EMU_PER_TWIP = 635;

	/** Largest size of a drawing pixel on the page in twips (1 px = 0.75 pt, as on the screen) */
	private static final double MAX_TWIPS_PER_PIXEL = 15.0;

	/** Image pixels per drawing pixel, for a sharp print */
	private static final double IMAGE_RESOLUTION = 2.0;

	/** Most pixels of one drawing image */
	private static final double MAX_IMAGE_PIXELS = 16e6;

	/**
	 * The top model for which the subtrees are drawn while the report draws the models under each
	 * top model; null otherwise.
	 */
	private static volatile CSystemModel reportCalcTopModel = null;

	/**
	 * One drawing page of the report.
	 */
	private static class DrawingPage {
		/** the drawn model */
		final CSystemModel model;
		/** the top model the page belongs to; null if the subtrees are drawn once only */
		final CSystemModel topModel;
		/** the page number within the report */
		final int page;

		DrawingPage(CSystemModel model, CSystemModel topModel, int page) {
			this.model = model;
			this.topModel = topModel;
			this.page = page;
		}
	}

	/**
	 * A table of results, kept until the results are written.
	 */
	private static class ResultTable {
		/** the title above the table, null for none */
		final String title;
		/** the titles of the columns, null for none */
		final String[] columnTitles;
		/** the rows */
		final List<String[]> rows = new ArrayList<String[]>();
		/** the number of lines of the result list that are not taken */
		int notShown = 0;

		ResultTable(String title, String[] columnTitles) {
			this.title = title;
			this.columnTitles = columnTitles;
		}

		/**
		 * @param list a result list
		 * @param comp the order of the lines, null to keep their order
		 * @param maxLines the number of lines taken at most
		 */
		ResultTable(CResultList list, Comparator comp, int maxLines) {
			this(list.getTitle(), list.getColumnTitles());
			List<StringArrayListEntry> lines = list.getLines(comp);
			int n = Math.min(lines.size(), Math.max(maxLines, 0));
			for (int i = 0; i < n; i++) {
				rows.add(lines.get(i).getCells());
			}
			notShown = lines.size() - n;
		}

		/**
		 * Writes the title and the table.
		 */
		void write(XWPFDocument doc) {
			if (rows.isEmpty()) {
				return;
			}
			if (title != null) {
				addRun(doc.createParagraph(), title, 12, true);
			}
			int columns = (columnTitles != null) ? columnTitles.length : rows.get(0).length;
			int first = (columnTitles != null) ? 1 : 0;
			XWPFTable table = doc.createTable(rows.size() + first, columns);
			table.setWidth("100%");
			for (int c = 0; (columnTitles != null) && (c < columns); c++) {
				setCell(table.getRow(0), c, columnTitles[c], true);
			}
			for (int r = 0; r < rows.size(); r++) {
				String[] cells = rows.get(r);
				for (int c = 0; (c < cells.length) && (c < columns); c++) {
					setCell(table.getRow(r + first), c, cells[c], false);
				}
			}
			if (notShown > 0) {
				addRun(doc.createParagraph(), notShown + " more lines not shown.", 11, false);
			}
		}
	}

	/**
	 * @return the top model whose subtrees the report is drawing (and for which it has evaluated
	 *         them), null if the report draws no models for a top model now
	 */
	public static CSystemModel getReportCalcTopModel() {
		return reportCalcTopModel;
	}

	/**
	 * Writes the report of the opened project. Runs in a background task.
	 *
	 * @param monitor the progress monitor of the task
	 * @param reportFile the document to update: a report written before or a document that the
	 *        report is appended to; null or a file that does not exist starts a new document
	 * @param reportTitle the title of the report
	 * @param outputFile the file the updated document is written to (may be reportFile)
	 * @return true if the report was written
	 */
	public static boolean updateReport(ProgressMonitor monitor, File reportFile, String reportTitle, File outputFile) {
		CProject project = Presenter.getProject();
		if ((project == null) || (outputFile == null)) {
			return false;
		}
		List<DrawingPage> pages = layoutPages(project);
		// the results of each model, in the order of the drawings
		Map<CSystemModel, List<Object>> results = new LinkedHashMap<CSystemModel, List<Object>>();
		Map<CModel, String> firstPages = new HashMap<CModel, String>();
		for (DrawingPage dp : pages) {
			firstPages.putIfAbsent(dp.model, Integer.toString(dp.page));
		}
		int resultsPage = pages.size() + 2;
		boolean ok = false;
		monitor.createSublevel("Report", pages.size() + 2);
		try {
			XWPFDocument doc;
			if ((reportFile != null) && reportFile.isFile()) {
				try (InputStream in = new FileInputStream(reportFile)) {
					doc = new XWPFDocument(in);
				}
			} else {
				doc = new XWPFDocument();
			}
			monitor.nextTask("Title page...");
			startReportSection(doc);
			writeTitlePage(doc, project, reportTitle, pages, resultsPage);

			for (int i = 0; i < pages.size(); i++) {
				DrawingPage dp = pages.get(i);
				monitor.nextTask("Model " + dp.model.getName() + "...");
				// A model is evaluated before it is drawn; the subtrees of a top model are drawn
				// with the values of the top model, which comes first in its block.
				reportCalcTopModel = dp.topModel;
				if ((dp.topModel == null) || (dp.topModel == dp.model)) {
					dp.model.evaluateSystemModel(monitor);
				}
				// the pages of the block of this top model come first
				Map<CModel, String> blockPages = new HashMap<CModel, String>(firstPages);
				for (DrawingPage other : pages) {
					if ((other.topModel != null) && (other.topModel == dp.topModel)) {
						blockPages.put(other.model, Integer.toString(other.page));
					}
				}
				writeDrawingPage(doc, dp, blockPages);
				if ((dp.topModel == null) || (dp.topModel == dp.model)) {
					results.putIfAbsent(dp.model, collectResults(dp.model, monitor));
				}
				// after the block of a top model its subtrees are evaluated on their own
				if ((dp.topModel != null) && ((i + 1 == pages.size()) || (pages.get(i + 1).topModel != dp.topModel))) {
					reportCalcTopModel = null;
					for (DrawingPage other : pages) {
						if ((other.topModel == dp.topModel) && !results.containsKey(other.model)) {
							other.model.evaluateSystemModel(monitor);
							results.put(other.model, collectResults(other.model, monitor));
						}
					}
				}
				if (monitor.isCancelled()) {
					return false;
				}
			}
			reportCalcTopModel = null;

			monitor.nextTask("Results...");
			XWPFParagraph p = doc.createParagraph();
			p.setPageBreak(true);
			addRun(p, "Evaluation results", 16, true);
			for (Map.Entry<CSystemModel, List<Object>> entry : results.entrySet()) {
				addRun(doc.createParagraph(), getModelTitle(entry.getKey()) + " (page " + firstPages.get(entry.getKey()) + ")", 14, true);
				for (Object result : entry.getValue()) {
					if (result instanceof ResultTable) {
						((ResultTable) result).write(doc);
					} else {
						addRun(doc.createParagraph(), (String) result, 11, false);
					}
				}
			}
			try (OutputStream out = new FileOutputStream(outputFile)) {
				doc.write(out);
			}
			doc.close();
			ok = true;
		} catch (Exception e) {
			TextOutput.addText("Error: Could not write report '" + outputFile.getPath() + "': " + e.getMessage(),
					TextOutput.TextCategories.Error);
		} finally {
			reportCalcTopModel = null;
			Presenter.reportPages.clear();
			if (ok) {
				Presenter.reportPages.putAll(firstPages);
			}
			monitor.finishLevel();
		}
		return ok;
	}

	/**
	 * Orders the drawing pages: the top models (system models that no fault tree of the project
	 * refers to) of each package by name, each followed by the fault trees it refers to, and
	 * then the models that only refer to each other.
	 *
	 * @param project the project
	 * @return the drawing pages, the first on page 2 of the report
	 */
	private static List<DrawingPage> layoutPages(CProject project) {
		List<CSystemModel> models = new ArrayList<CSystemModel>();
		HashSet referred = new HashSet();
		Iterator pit = project.getPackages().iterator();
		while (pit.hasNext()) {
			CPackage pkg = (CPackage) pit.next();
			for (String name : pkg.getSortedSystemModelNames()) {
				CSystemModel model = (CSystemModel) pkg.getModel(name);
				models.add(model);
				if (model instanceof CFaultTree) {
					referred.addAll(((CFaultTree) model).getLocallyReferredTrees());
				}
			}
		}
		boolean eachTop = (ReportOptions.subTreeOption == ReportOptions.SubTreeOptions.SubtreesForEachTopModel);
		List<DrawingPage> pages = new ArrayList<DrawingPage>();
		HashSet drawn = new HashSet();
		for (CSystemModel model : models) {
			if (referred.contains(model)) {
				continue;
			}
			CSystemModel top = eachTop ? model : null;
			pages.add(new DrawingPage(model, top, pages.size() + 2));
			drawn.add(model);
			if (model instanceof CFaultTree) {
				ArrayList subtrees = new ArrayList();
				((CFaultTree) model).getAllReferredTrees(subtrees);
				for (Object subtree : subtrees) {
					if ((eachTop && (subtree != model)) || !drawn.contains(subtree)) {
						pages.add(new DrawingPage((CSystemModel) subtree, top, pages.size() + 2));
						drawn.add(subtree);
					}
				}
			}
		}
		for (CSystemModel model : models) {
			if (!drawn.contains(model)) {
				pages.add(new DrawingPage(model, null, pages.size() + 2));
			}
		}
		return pages;
	}

	/**
	 * Removes the report written before from the document and makes the body section the section
	 * of the report: page size and margins of ReportOptions, pages counted from 1 and shown in the
	 * footer. Text before the report keeps its own section.
	 *
	 * @param doc the document
	 */
	private static void startReportSection(XWPFDocument doc) {
		List<IBodyElement> elements = doc.getBodyElements();
		for (int i = 0; i < elements.size(); i++) {
			if ((elements.get(i) instanceof XWPFParagraph)
					&& hasReportBookmark(((XWPFParagraph) elements.get(i)).getCTP())) {
				while (elements.size() > i) {
					doc.removeBodyElement(elements.size() - 1);
				}
				break;
			}
		}
		CTSectPr sectPr = doc.getDocument().getBody().isSetSectPr()
				? doc.getDocument().getBody().getSectPr() : doc.getDocument().getBody().addNewSectPr();
		if (!elements.isEmpty()) {
			IBodyElement last = elements.get(elements.size() - 1);
			if (!(last instanceof XWPFParagraph) || !((XWPFParagraph) last).getCTP().isSetPPr()
					|| !((XWPFParagraph) last).getCTP().getPPr().isSetSectPr()) {
				// the text before the report ends with a section break and keeps its layout
				doc.createParagraph().getCTP().addNewPPr().setSectPr((CTSectPr) sectPr.copy());
			}
		}
		boolean landscape = (ReportOptions.pageLayoutOption == ReportOptions.PageLayoutOptions.A4Landscape)
				|| (ReportOptions.pageLayoutOption == ReportOptions.PageLayoutOptions.LetterLandscape);
		CTPageSz size = sectPr.isSetPgSz() ? sectPr.getPgSz() : sectPr.addNewPgSz();
		size.setW(BigInteger.valueOf(getPageWidth()));
		size.setH(BigInteger.valueOf(getPageHeight()));
		size.setOrient(landscape ? STPageOrientation.LANDSCAPE : STPageOrientation.PORTRAIT);
		CTPageMar margins = sectPr.isSetPgMar() ? sectPr.getPgMar() : sectPr.addNewPgMar();
		margins.setTop(BigInteger.valueOf(MARGIN));
		margins.setBottom(BigInteger.valueOf(MARGIN));
		margins.setLeft(BigInteger.valueOf(MARGIN));
		margins.setRight(BigInteger.valueOf(MARGIN));
		margins.setHeader(BigInteger.valueOf(FOOTER_DISTANCE));
		margins.setFooter(BigInteger.valueOf(FOOTER_DISTANCE));
		(sectPr.isSetPgNumType() ? sectPr.getPgNumType() : sectPr.addNewPgNumType()).setStart(BigInteger.ONE);
		if (sectPr.sizeOfFooterReferenceArray() == 0) {
			XWPFFooter footer = doc.createFooter(HeaderFooterType.DEFAULT);
			XWPFParagraph p = footer.createParagraph();
			p.setAlignment(ParagraphAlignment.CENTER);
			CTSimpleField field = p.getCTP().addNewFldSimple();
			field.setInstr("PAGE");
			field.addNewR().addNewT().setStringValue("1");
		}
	}

	/**
	 * @param p a paragraph
	 * @return true if the report starts at the paragraph
	 */
	private static boolean hasReportBookmark(CTP p) {
		for (CTBookmark bookmark : p.getBookmarkStartList()) {
			if (REPORT_BOOKMARK.equals(bookmark.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the width of a page of the report in twips
	 */
	private static int getPageWidth() {
		switch (ReportOptions.pageLayoutOption) {
			case A4Portrait:
				return 11906;
			case A4Landscape:
				return 16838;
			case LetterPortrait:
				return 12240;
			default:
				return 15840;
		}
	}

	/**
	 * @return the height of a page of the report in twips
	 */
	private static int getPageHeight() {
		switch (ReportOptions.pageLayoutOption) {
			case A4Portrait:
				return 16838;
			case A4Landscape:
				return 11906;
			case LetterPortrait:
				return 15840;
			default:
				return 12240;
		}
	}

	/**
	 * Writes the first page of the report: title, project, date, project description and the
	 * pages of the drawings and results.
	 */
	private static void writeTitlePage(XWPFDocument doc, CProject project, String reportTitle,
			List<DrawingPage> pages, int resultsPage) {
		XWPFParagraph p = doc.createParagraph();
		CTBookmark bookmark = p.getCTP().addNewBookmarkStart();
		bookmark.setName(REPORT_BOOKMARK);
		// an id that the bookmarks of the text before the report do not use
		bookmark.setId(BigInteger.valueOf(REPORT_BOOKMARK.hashCode() & 0x7fffffff));
		addRun(p, reportTitle, 20, true);
		p.getCTP().addNewBookmarkEnd().setId(bookmark.getId());
		addRun(doc.createParagraph(), "Project: " + project.getProjectName(), 12, false);
		addRun(doc.createParagraph(), DateFormat.getDateTimeInstance().format(new Date()), 12, false);
		String description = project.getDescription(Presenter.getSelectedLanguageString());
		if ((description != null) && !description.isEmpty()) {
			addRun(doc.createParagraph(), description, 11, false);
		}
		addRun(doc.createParagraph(), "Contents", 14, true);
		XWPFTable table = doc.createTable(pages.size() + 1, 2);
		table.setWidth("100%");
		for (int i = 0; i < pages.size(); i++) {
			DrawingPage dp = pages.get(i);
			String name = getModelTitle(dp.model);
			if ((dp.topModel != null) && (dp.topModel != dp.model)) {
				name = "    " + name + " (subtree of " + dp.topModel.getName() + ")";
			}
			setCell(table.getRow(i), 0, name, false);
			setCell(table.getRow(i), 1, Integer.toString(dp.page), false);
		}
		setCell(table.getRow(pages.size()), 0, "Evaluation results", false);
		setCell(table.getRow(pages.size()), 1, Integer.toString(resultsPage), false);
	}

	/**
	 * Writes the page of a model: its name, description and drawing, which is scaled to fill the
	 * rest of the page.
	 *
	 * @param pages the pages the drawing shows for the models it refers to
	 */
	private static void writeDrawingPage(XWPFDocument doc, DrawingPage dp, Map<CModel, String> pages) throws Exception {
		XWPFParagraph p = doc.createParagraph();
		p.setPageBreak(true);
		addRun(p, getModelTitle(dp.model), 16, true);
		// height left for the drawing in twips: page less margins, heading and description
		int textWidth = getPageWidth() - 2 * MARGIN;
		int height = getPageHeight() - 2 * MARGIN - 1000;
		if ((dp.topModel != null) && (dp.topModel != dp.model)) {
			addRun(doc.createParagraph(), "Subtree of " + dp.topModel.getName()
					+ " (page " + pages.get(dp.topModel) + ")", 11, false);
			height -= 300;
		}
		String description = dp.model.getDescription(Presenter.getSelectedLanguageString());
		if ((description != null) && !description.isEmpty()) {
			addRun(doc.createParagraph(), description, 11, false);
			// about 110 twips per character of 11 pt, 300 twips per line
			for (String line : description.split("\n")) {
				height -= 300 * (1 + (line.length() * 110) / textWidth);
			}
		}
		ProjectModelPresenter presenter = getPresenter(dp.model);
		byte[] png = (presenter == null) ? null : drawModel(presenter, pages);
		if (png == null) {
			addRun(doc.createParagraph(), "No drawing available.", 11, false);
			return;
		}
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		double twipsPerPixel = Math.min(MAX_TWIPS_PER_PIXEL / IMAGE_RESOLUTION, Math.min((double) textWidth / image.getWidth(),
				(double) Math.max(height, 1000) / image.getHeight()));
		XWPFRun run = doc.createParagraph().createRun();
		run.addPicture(new ByteArrayInputStream(png), Document.PICTURE_TYPE_PNG, dp.model.getName() + ".png",
				(int) (image.getWidth() * twipsPerPixel * EMU_PER_TWIP), (int) (image.getHeight() * twipsPerPixel * EMU_PER_TWIP));
	}

	/**
	 * @param model a model of the project
	 * @return the presenter that draws the model, null if there is none
	 */
	private static ProjectModelPresenter getPresenter(CModel model) {
		Object presenter = Presenter.getPresenter(model);
		return (presenter instanceof ProjectModelPresenter) ? (ProjectModelPresenter) presenter : null;
	}

	/**
	 * Draws a model as its graphic panel paints it, on the event dispatching thread, into a PNG
	 * image with a white background.
	 *
	 * @param presenter the presenter of the model
	 * @param pages the pages the drawing shows for the models it refers to (Presenter.reportPages)
	 * @return the PNG image, null if the drawing is empty
	 */
	private static byte[] drawModel(final ProjectModelPresenter presenter, final Map<CModel, String> pages) throws Exception {
		final byte[][] png = new byte[1][];
		final Exception[] error = new Exception[1];
		Runnable draw = new Runnable() {
			@Override
			public void run() {
				try {
					Presenter.reportPages.clear();
					Presenter.reportPages.putAll(pages);
					double zoom = presenter.getZoomFactor();
					// a first pass on a small image measures the drawing
					BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = image.createGraphics();
					g.scale(1.0 / zoom, 1.0 / zoom);
					presenter.paintGraphic(g);
					g.dispose();
					int width = presenter.getWidth100();
					int height = presenter.getHeight100();
					if ((width <= 0) || (height <= 0)) {
						return;
					}
					double resolution = Math.min(IMAGE_RESOLUTION, Math.sqrt(MAX_IMAGE_PIXELS / ((double) width * height)));
					image = new BufferedImage((int) Math.ceil(width * resolution), (int) Math.ceil(height * resolution),
							BufferedImage.TYPE_INT_RGB);
					g = image.createGraphics();
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, image.getWidth(), image.getHeight());
					g.scale(resolution / zoom, resolution / zoom);
					presenter.paintGraphic(g);
					g.dispose();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(image, "png", out);
					png[0] = out.toByteArray();
				} catch (Exception e) {
					error[0] = e;
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			draw.run();
		} else {
			SwingUtilities.invokeAndWait(draw);
		}
		if (error[0] != null) {
			throw error[0];
		}
		return png[0];
	}

	/**
	 * Collects the results of an evaluated model: the evaluation results, for fault trees the cut
	 * sets (prime implicants) up to the maximum number, and the chosen importances. They are
	 * written after all drawings, when other models have been evaluated since.
	 *
	 * @return the results: ResultTables and texts
	 */
	private static List<Object> collectResults(CSystemModel model, ProgressMonitor monitor) {
		List<Object> results = new ArrayList<Object>();
		if (!model.isValuesValid()) {
			results.add("The model could not be evaluated.");
			return results;
		}
		ResultTable values = new ResultTable(null, null);
		String lifetime = String.valueOf(model.getSystemLifeTime());
		values.rows.add(new String[] { "Evaluation mode", model.getEvaluationModeString() });
		values.rows.add(new String[] { "System life time", lifetime + "h" });
		switch (model.getCalcValue()) {
			case F:
				addValue(values, "F(" + lifetime + "h)", model.getF_T(), "");
				break;
			case HQ:
				addValue(values, "h_mean", model.geth_mean(), "/h");
				addValue(values, "N(" + lifetime + "h)", model.getN_T(), "");
				addValue(values, "Q_mean", model.getQ_mean(), "");
				break;
			case Q:
				addValue(values, "Q_mean", model.getQ_mean(), "");
				break;
		}
		addValue(values, "Q_max", model.getQ_max(), "");
		if (model instanceof CFaultTree) {
			CFaultTree tree = (CFaultTree) model;
			switch (tree.getCalcValue()) {
				case F:
					values.rows.add(new String[] { "Method", tree.getFTUnreliabilityAlgorithmString() });
					break;
				case Q:
					values.rows.add(new String[] { "Method", tree.getFTUnavailabilityAlgorithmString() });
					break;
				case HQ:
					values.rows.add(new String[] { "Method", tree.getFTOccRateAlgorithmString() });
					break;
			}
		}
		results.add(values);

		if (ReportOptions.includeCutsets && (model instanceof CFaultTree)) {
			CFaultTree tree = (CFaultTree) model;
			boolean available;
			// as the prime implicants command: recalculated if known, else determined first
			if (tree.isFTQualitative()) {
				available = tree.isPIsAvailable();
			} else if (tree.isPIsAvailable()) {
				available = tree.calculatePIs(monitor);
			} else {
				available = tree.determineAndCalculatePIs(monitor);
			}
			CResultList piList = (available && tree.isPIsAvailable()) ? tree.getPiList() : null;
			if (piList != null) {
				results.add(new ResultTable(piList, tree.isFTQualitative() ? CNameValueUnitListEntry.getListEntryNameComparator()
						: CNameValueUnitListEntry.getListEntryValueDecreaseComparator(), ReportOptions.maxCutsets));
			}
		}

		List types = new ArrayList(ReportOptions.importancies);
		ProjectModelPresenter presenter = getPresenter(model);
		if (presenter instanceof SystemModelPresenter) {
			List selectable = ((SystemModelPresenter) presenter).getSelectableImportancies();
			types.retainAll((selectable == null) ? new ArrayList() : selectable);
		}
		if (!types.isEmpty()) {
			List lists = model.calcImportanciesLists(monitor, types);
			if (lists != null) {
				for (Object list : lists) {
					results.add(new ResultTable((CResultList) list, null, Integer.MAX_VALUE));
				}
			}
		}
		return results;
	}

	/**
	 * Adds a line for a value that has been calculated (is not negative).
	 */
	private static void addValue(ResultTable values, String name, double value, String unit) {
		if (value >= 0) {
			values.rows.add(new String[] { name, Presenter.ExpFormat_1_2.format(value) + unit });
		}
	}

	/**
	 * @param model a model
	 * @return the name of the model, after the name of its package if that is not the global one
	 */
	private static String getModelTitle(CModel model) {
		CPackage pkg = model.getPackage();
		if ((pkg == null) || pkg.isGlobalPackage()) {
			return model.getName();
		}
		return pkg.getPackageName() + " / " + model.getName();
	}

	/**
	 * Appends a text to a paragraph; line breaks in the text become line breaks.
	 */
	private static void addRun(XWPFParagraph p, String text, int size, boolean bold) {
		XWPFRun run = p.createRun();
		run.setFontSize(size);
		run.setBold(bold);
		String[] lines = (text == null ? "" : text).split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				run.addBreak();
			}
			run.setText(lines[i], i);
		}
	}

	/**
	 * Sets the text of a table cell.
	 */
	private static void setCell(XWPFTableRow row, int column, String text, boolean bold) {
		XWPFParagraph p = row.getCell(column).getParagraphs().get(0);
		addRun(p, text, 10, bold);
	}
}
