package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import model.CSystemModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Frame with a chart of the transient safety values of a system model over time: unavailability
 * Q(t), failure density f(t), unreliability F(t), unconditional failure intensity w(t) and
 * occurrence rate h(t). A series that is null is left out; each other series has a check box
 * that shows or hides it.
 */
public class SafetyValuesChartFrame extends JFrame {

	/** the renderer of the chart, whose series are shown or hidden by the check boxes */
	private final XYItemRenderer renderer;
	/** the series of the chart */
	private final XYSeriesCollection dataset = new XYSeriesCollection();
	/** the panel of the check boxes */
	private final JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	/**
	 * Creates the frame. The caller shows it.
	 *
	 * @param model  the evaluated system model.
	 * @param t  the points of time.
	 * @param Q  the unavailability Q(t), may be null.
	 * @param f  the failure density f(t), may be null.
	 * @param F  the unreliability F(t), may be null.
	 * @param w  the unconditional failure intensity w(t), may be null.
	 * @param h  the occurrence rate h(t), may be null.
	 * @param showQ  true if Q(t) is shown at first.
	 * @param showf  true if f(t) is shown at first.
	 * @param showF  true if F(t) is shown at first.
	 * @param showw  true if w(t) is shown at first.
	 * @param showh  true if h(t) is shown at first.
	 */
	public SafetyValuesChartFrame(CSystemModel model, double[] t, double[] Q, double[] f, double[] F,
			double[] w, double[] h, boolean showQ, boolean showf, boolean showF, boolean showw, boolean showh) {
		super("Safety values of " + model.getName());
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		this.addSeries("Q(t)", t, Q);
		this.addSeries("f(t) [1/h]", t, f);
		this.addSeries("F(t)", t, F);
		this.addSeries("w(t) [1/h]", t, w);
		this.addSeries("h(t) [1/h]", t, h);

		JFreeChart chart = ChartFactory.createXYLineChart(model.getName(), "t [h]", "",
				this.dataset, PlotOrientation.VERTICAL, true, true, false);
		this.renderer = chart.getXYPlot().getRenderer();

		boolean[] show = {showQ, showf, showF, showw, showh};
		double[][] values = {Q, f, F, w, h};
		int series = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				this.addCheckBox(series, show[i]);
				series++;
			}
		}

		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(700, 450));
		this.getContentPane().add(chartPanel, BorderLayout.CENTER);
		this.getContentPane().add(this.checkBoxPanel, BorderLayout.SOUTH);
		this.pack();
	}

	/**
	 * Adds a series to the chart, unless its values are null.
	 */
	private void addSeries(String name, double[] t, double[] values) {
		if (values == null) {
			return;
		}
		XYSeries series = new XYSeries(name, false, true);
		for (int i = 0; i < values.length && i < t.length; i++) {
			series.add(t[i], values[i]);
		}
		this.dataset.addSeries(series);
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
				SafetyValuesChartFrame.this.renderer.setSeriesVisible(series, box.isSelected());
			}
		});
		this.checkBoxPanel.add(box);
	}
}
