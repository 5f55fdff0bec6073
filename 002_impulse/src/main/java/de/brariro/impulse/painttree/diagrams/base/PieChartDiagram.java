/*
 * Renders pie and doughnut charts as Chart.js configuration text built from grouped sample values.
 * createChart receives the category labels and a map from series name to values; each series
 * becomes one dataset. Slice fill colours step through the signal colours from startColor by value
 * index, while each dataset's border colour steps by series index.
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

@RegistryAnnotation(annotation = PieChartDiagram.Annotation.class)
public class PieChartDiagram extends AbstractBaseChartDiagram  {


	public static class Annotation {
		public static final String id = "de.brariro.impulse.diagram.chart.pie";
		public static final String label = I18n.Diagram_PieChart;
		public static final String iconId = I18n.Diagram_PieChart_IconId;
		public static final String description = I18n.Diagram_PieChart_Description;
		public static final String helpURL = I18n.Diagram_PieChart_HelpURL;
	}

    public PieChartDiagram(IDiagramDescriptor diagramDescriptor, ITlkPaintTreeSamples samples) {
		super(diagramDescriptor, samples);
	}
    
    public static PropertyModel getPropertyModel(IDiagramDescriptor diagramDescriptor,Object context) {
		// Delegates to the inherited overload with a fixed combination of eight flags; the radar
		// diagram passes a different combination.
		return getPropertyModel(diagramDescriptor, context,  false,false,  false, false,  true, false);
	}

	@Override
	public String createChart(ITlkPaintTreeTheme theme, String title, int startColor, List<String> labels,
            HashMap<String,double[]> groupData) {
		// Builds the chart configuration as JavaScript object-literal text in the Chart.js form,
		// with unquoted keys and single-quoted strings, so it is not strict JSON. Labels, series
		// names and title are inserted between quotes with backslashes and quotes escaped.
		StringBuilder sb = new StringBuilder();

        // The inherited cutout flag selects a doughnut; otherwise a plain pie is written.
        sb.append("{type:"+(cutout ? "'doughnut'" : "'pie'") + ",");
        sb.append("data: {");
		sb.append("labels: [");
        boolean fst = true;
		for( String s : labels) {
            if (!fst) sb.append(",");
            sb.append("'"+esc(s)+"'");
            fst = false;
        }
		sb.append("],");
		
		// Series order follows HashMap iteration order, not insertion order, so dataset order and
		// border colours need not match the order in which series were added.
		String seriaNames[]=groupData.keySet().toArray(new String[groupData.keySet().size()]);
        sb.append("datasets: [");
		
        double[] values;
        for( int s = 0; s < seriaNames.length ; s++) {
        	String theName = seriaNames[s];
        	values = groupData.get(theName);

    		if (s > 0)  sb.append(",");
        	sb.append("{label: '"+esc(theName)+"',");
    		sb.append("data: [");
            for( int i = 0; i < values.length ; i++) {
                if (i > 0)  sb.append(",");
    			sb.append(values[i]);
            }
    		sb.append("],backgroundColor:");
    		
    		sb.append("[");
            for( int i = 0; i < values.length ; i++) {
                if (i > 0)  sb.append(",");
    			// Fill colours depend on the value index only: with startColor 3, slices 0, 1 and
    			// 2 use signal colours 3, 4 and 5 in every dataset, each passed with 96.
    			sb.append(color(ImpulseRegistry.signalRgbInt((startColor+i)),96));
            }
    		sb.append("],");
        	// The border instead uses the series index, so with startColor 3 the second series
        	// gets signal colour 4, passed with 0xff.
        	sb.append("borderColor:"+color(ImpulseRegistry.signalRgbInt((startColor+s)),  0xff)+",");
        	sb.append("borderWidth: 1}");
        }
        sb.append("],");
		sb.append("},options:{");
		// No animation, a fixed size and an empty event list make the chart draw once and react to
		// no mouse or touch events.
		sb.append("animation: {duration: 0},");
		sb.append("responsive: false,");
		sb.append("maintainAspectRatio: false,");
        sb.append("events: [],");
        sb.append("plugins: {");
        // The title plugin is written only for a non-null title.
        if (title != null) 
            sb.append("title: {display: true,text: '"+esc(title)+"'},");
        
       	sb.append("legend: { display:"+(legend ? "true" : "false")+"},");

	
        
        // Closes plugins, options and the outer object; the trailing commas left before them are
        // accepted in JavaScript object literals but not by a strict JSON parser.
        sb.append("}}}");
		
        return sb.toString(); 			
	}

	



}
