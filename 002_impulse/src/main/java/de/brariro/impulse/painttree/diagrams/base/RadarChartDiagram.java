/*
 * Renders radar charts as Chart.js configuration text from grouped sample values. createChart gets
 * the axis labels, a map from series name to values and a start colour, and uses the inherited
 * legend and stacked flags; each series becomes one polygon dataset. How fills are coloured
 * depends on the series count: a single series gets one fill colour per point, while several
 * series get one fill each, matching their borders.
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

@RegistryAnnotation(annotation = RadarChartDiagram.Annotation.class)
public class RadarChartDiagram extends AbstractBaseChartDiagram  {


	public static class Annotation {
		public static final String id = "de.brariro.impulse.diagram.chart.radar";
		public static final String label = I18n.Diagram_RadarChart;
		public static final String iconId = I18n.Diagram_RadarChart_IconId;
		public static final String description = I18n.Diagram_RadarChart_Description;
		public static final String helpURL = I18n.Diagram_RadarChart_HelpURL;
	}

    public RadarChartDiagram(IDiagramDescriptor diagramDescriptor, ITlkPaintTreeSamples samples) {
		super(diagramDescriptor, samples);
	}
    
    public static PropertyModel getPropertyModel(IDiagramDescriptor diagramDescriptor,Object context) {
		// Same delegation as the pie chart, but with the second flag set and the fifth cleared.
		return getPropertyModel(diagramDescriptor, context,  false,true,  false, false,  false, false);
	}
	@Override
	public String createChart(ITlkPaintTreeTheme theme, String title, int startColor, List<String> labels,
            HashMap<String,double[]> groupData) {
		// Builds a Chart.js configuration as object-literal text, not strict JSON. Labels, series
		// names and title are inserted between single quotes, with backslashes and quotes escaped.
		StringBuilder sb = new StringBuilder();

        sb.append("{type: 'radar',");
        sb.append("data: {");
		sb.append("labels: [");
        boolean fst = true;
		for( String s : labels) {
            if (!fst) sb.append(",");
            sb.append("'"+esc(s)+"'");
            fst = false;
        }
		sb.append("],");
		
		// Dataset order follows HashMap iteration order, which also decides which series gets
		// which colour.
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
    		
    		// With one series each point takes its own colour, e.g. startColor 2 and five labels
    		// give signal colours 2 to 6, each with 51. With several series, series s is filled
    		// with colour startColor+s, the same colour as its border.
    		if (seriaNames.length == 1) {
        		sb.append("[");
                for( int i = 0; i < values.length ; i++) {
                    if (i > 0)  sb.append(",");
        			sb.append(color(ImpulseRegistry.signalRgbInt((startColor+i)),51));
                }
        		sb.append("],");
    		} else
    			sb.append(color(ImpulseRegistry.signalRgbInt((startColor+s)),51)+",");
        	// The border is always opaque (0xff) and keyed by series index, so series 0 with
        	// startColor 2 uses signal colour 2.
        	sb.append("borderColor:"+color(ImpulseRegistry.signalRgbInt((startColor+s)),  0xff)+",");
        	sb.append("borderWidth: 1}");
        }
        sb.append("],");
		sb.append("},options:{");
		// With stacked set this writes scales: {y: {beginAtZero: false,stacked: true,},x:
		// {stacked: true,},}; without it only the y entry with beginAtZero false remains.
		sb.append("scales: {y: {beginAtZero: false,"+(stacked ? "stacked: true," : "")+"},"
				+(stacked ? "x: {stacked: true,},":"")+"},");
		// Rendering is drawn once: no animation, fixed size, and no event handling.
		sb.append("animation: {duration: 0},");
		sb.append("responsive: false,");
		sb.append("maintainAspectRatio: false,");
        sb.append("events: [],");
        sb.append("plugins: {");
        if (title != null) 
            sb.append("title: {display: true,text: '"+esc(title)+"'},");
        
       	sb.append("legend: { display:"+(legend ? "true" : "false")+"},");

	
        
        // Closes plugins, options and the outer object; the trailing commas before them are valid
        // in a JavaScript object literal but not in strict JSON.
        sb.append("}}}");
		
        return sb.toString(); 			
	}

	



}
