package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import model.CModel;
import model.component.CComponent;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Frame with a chart of the natural life of a component over the time T, from the rows of
 * CComponent.calcNaturalChartValues: hazard rates, reliability, failure densities, unreliability,
 * MTTF up to T and average effective hazard rates. Each series has a check box that shows or hides
 * it; since their units differ, reliability and unreliability are shown at first.
 */
@SuppressWarnings("serial")
public class ComponentChartFrame extends JFrame {

	/** the names of the rows of the chart values, indexed like CComponent.Cidx */
	private static final String[] SERIES_NAMES = {"T [h]", "h(T) [1/h]", "h_d(T) [1/h]", "R(T)",
			"f(T) [1/h]", "φ_d(T) [1/h]", "F(T)", "Φ_d(T)", "MTTF(T) [h]", "MTTF_d(T) [h]",
			"λ_eff(T) [1/h]", "λ_eff,d(T) [1/h]"};

	/** the renderer of the chart, whose series are shown or hidden by the check boxes */
	private final XYItemRenderer renderer;
	/** the series of the chart */
	private final XYSeriesCollection dataset = new XYSeriesCollection();
	/** the panel of the check boxes */
	private final JPanel checkBoxPanel = new JPanel(new GridLayout(0, 4));

	/**
	 * Creates the frame. The caller shows it.
	 *
	 * @param model  the evaluated component.
	 * @param data  the chart values, data[row][point] with the time T in row 0; null if the
	 *     component's values are not valid, which gives an empty chart.
	 */
	public ComponentChartFrame(CModel model, double[][] data) {
		super("Natural life of " + model.getName());
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		if (data != null) {
			for (int row = 1; row < data.length; row++) {
				XYSeries series = new XYSeries(SERIES_NAMES[row], false, true);
				for (int i = 0; i < data[row].length; i++) {
					series.add(data[CComponent.ciT][i], data[row][i]);
				}
				this.dataset.addSeries(series);
			}
		}

		JFreeChart chart = ChartFactory.createXYLineChart(model.getName(), "T [h]", "",
				this.dataset, PlotOrientation.VERTICAL, true, true, false);
		this.renderer = chart.getXYPlot().getRenderer();

		for (int series = 0; series < this.dataset.getSeriesCount(); series++) {
			String name = (String) this.dataset.getSeriesKey(series);
			this.addCheckBox(series, name.equals("R(T)") || name.equals("F(T)"));
		}

		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(700, 450));
		this.getContentPane().add(chartPanel, BorderLayout.CENTER);
		this.getContentPane().add(this.checkBoxPanel, BorderLayout.SOUTH);
		this.pack();
	}

	/**
	 * Adds the check box that shows or hides a series.
	 */
	private void addCheckBox(final int series, boolean show) {
		final JCheckBox box = new JCheckBox((String) this.dataset.getSeriesKey(series), show);
		this.renderer.setSeriesVisible(series, show);
		box.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				ComponentChartFrame.this.renderer.setSeriesVisible(series, box.isSelected());
			}
		});
		this.checkBoxPanel.add(box);
	}
}
