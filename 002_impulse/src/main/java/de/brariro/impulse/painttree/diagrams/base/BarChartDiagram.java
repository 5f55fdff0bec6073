/*
 * Builds the text of a JavaScript object literal for a bar chart. Category labels come from the
 * domain list, and each map entry becomes one dataset. Options come from scaleType, transposed,
 * stacked and legend, which are not declared in this class. Datasets follow the HashMap's
 * iteration order, which is not insertion order.
 */
package de.brariro.impulse.painttree.diagrams.base;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.ITlkPaintTreeTheme;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.util.HashMap;
import java.util.List;

@RegistryAnnotation(annotation = BarChartDiagram.Annotation.class)
public class BarChartDiagram extends AbstractBaseChartDiagram {

	/**
	 * The constructor.
	 */
	public BarChartDiagram( IDiagramDescriptor theDescriptor, ITlkPaintTreeSamples theSamples ) {
		super( theDescriptor, theSamples );
	}

	public static PropertyModel getPropertyModel(IDiagramDescriptor theDescriptor, Object target) {
		return AbstractBaseChartDiagram.getPropertyModel( theDescriptor, target, true, true, true, false, false, false );
	}

	@Override
	public String createChart(ITlkPaintTreeTheme theTheme, String theTitle, int backgroundIndex, List<String> theDomain, HashMap<String, double[]> theEntries) {

		StringBuilder b = new StringBuilder();

		b.append( "{type: 'bar'," );
		b.append( "data: {" );

		b.append( "labels: [" );
		// next is true only before the first label, so commas fall between labels: domain
		// ["a","b"] gives labels: ['a','b'],
		boolean next = true;
		for (String d : theDomain) {
			if( !next ) b.append( "," );
			b.append( "'" + esc(d) + "'" );
			next = false;
		}
		b.append( "]," );

		String[] lines = theEntries.keySet().toArray( new String[theEntries.keySet().size()] );
		b.append( "datasets: [" );

		for (int l = 0; l < lines.length; l++) {

			String line = lines[l];
			double[] values = theEntries.get( line );

			if( l > 0 ) b.append( "," );
			b.append( "{label: '" + esc(line) + "'," );

			b.append( "data: [" );
			for (int i = 0; i < values.length; i++) {
				if( i != 0 ) b.append( "," );
				b.append( values[i] );
			}

			b.append( "]," + "backgroundColor:" );
			// With one dataset, each bar gets its own fill color from i + backgroundIndex. With
			// several datasets, each dataset gets one color from l + backgroundIndex. Example: one
			// series of three values with backgroundIndex 2 uses signal colors 2, 3 and 4.
			if( lines.length == 1 ) {
				b.append( "[" );
				for (int i = 0; i < values.length; i++) {
					if( i != 0 ) b.append( "," );
					b.append( color( ImpulseRegistry.signalRgbInt( i + backgroundIndex ), 96 ) );
				}
				b.append( "]," );
			} else
				b.append( color( ImpulseRegistry.signalRgbInt( l + backgroundIndex ), 96 ) + "," );
			
			b.append( "borderColor:" );
			// The border uses alpha 255 where fills use 96. With a single dataset, every bar
			// shares the border color of index backgroundIndex.
			b.append( color( ImpulseRegistry.signalRgbInt( l + backgroundIndex), 255 ) + "," );
			b.append( "borderWidth: 1}" );
		}

		b.append( "]," );
		b.append( "}," );

		b.append( "options:{" );

		b.append( "scales: {y: {beginAtZero: false," );
		// A logarithmic value axis is requested only when scaleType is nonzero and the chart is
		// not transposed.
		b.append( (scaleType != 0 & !transposed) ? "type: 'logarithmic'," : "" );
		b.append( stacked ? "stacked: true," : "" );
		b.append( "}," );
		b.append( stacked ? "x: {stacked: true,}," : "" );
		b.append( "}," );
		b.append( transposed ? "indexAxis: 'y'," : "" );
		b.append( "animation: {duration: 0}," );
		b.append( "responsive: false," );

		b.append( "events: []," );

		b.append( "plugins: {" );
		if( theTitle != null ) b.append( "title: {display: true,text: '" + esc(theTitle) + "'}," );
		// The legend shows only when legend is set and there are at least two datasets; a single
		// dataset is colored per bar instead.
		b.append( "legend: { display:" + (legend && lines.length > 1 ? "true" : "false") + "}," );

		b.append( "}}}" );

		return b.toString();
	}

	public static class Annotation {

		public static final String id = "de.brariro.impulse.diagram.chart.bar";
		public static final String label = I18n.Diagram_BarChart;
		public static final String iconId = I18n.Diagram_BarChart_IconId;
		public static final String description = I18n.Diagram_BarChart_Description;
		public static final String helpURL = I18n.Diagram_BarChart_HelpURL;
	}

}
