/*
 * Describes a value axis by its range, unit, class name and a norm method; the AXIS_TYPE constants
 * are the int type codes.
 */
package de.brariro.impulse.samples.axis;

public interface IValueAxis {

    public static int AXIS_TYPE_LINEAR = 0;
    public static int AXIS_TYPE_LOG10 = 1;

    public int getType();

    public String getClazz();

    public double getMin();

    public double getMax();

    public String getUnit();

    public double norm(double value);

}
