/*
 * Supplies a record reader base whose cell readers are always tabular readers, built either with
 * no arguments or with an id and input stream.
 */
package de.brariro.impulse.extension.spice;

import de.brariro.impulse.serializer.AbstractConverterRecordReader;
import de.brariro.impulse.serializer.AbstractTabularReader;
import de.brariro.toolkits.pattern.element.serializer.ICellReader;

import java.io.InputStream;

public abstract class AbstractSp2SpReader extends AbstractConverterRecordReader
{
   public AbstractSp2SpReader()
   {
      super();
   }

   public AbstractSp2SpReader(String id,InputStream in)
   {
      super(id,in);
   }

	@Override
   protected ICellReader createReader()
   {
	   return new AbstractTabularReader();
   }

	/**
	 * The id and stream are passed on unchanged, so the cell reader reads the same input this
	 * reader was constructed with.
	 */
	@Override
   protected ICellReader createReader(String id,InputStream in)
   {
	   return new AbstractTabularReader(id,in);
   }
}
