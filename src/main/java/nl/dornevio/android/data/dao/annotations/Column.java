package nl.dornevio.android.data.dao.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * The <code>Column</code> annotation marks a field of a class that represents a
 * column in the database
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column
{
	// Every member has a default, so a bare @Column on a field is valid; runtime retention lets
	// the annotated fields be read through reflection.
	boolean autoNumber() default false;
	
	boolean caseSensitive() default true;
	
	/**
	 * 
	 * @return The default value
	 */
	String defaultValue() default "";
	
	boolean derived() default false;
	
	boolean insertable() default true;
	
	boolean nullable() default true;
	
	boolean selectable() default true;
	
    /**
     * @return The name of the column in the database
     */
    String value() default "";
    
	boolean unique() default false;
	
	boolean updateable() default true;

	
}
