/*
 * Serializable extra payload with school, class, student and date fields, all as strings.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

public class ExtMsg implements Serializable{
	
    private static final long serialVersionUID = 5120732811399653841L;
	
	public String schid;
	public String classid;
	public String stuname;
	public String stuid;
	public String intdate;

}
