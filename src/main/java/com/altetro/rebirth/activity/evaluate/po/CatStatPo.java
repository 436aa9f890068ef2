/*
 * Carries one category's name with its evaluate score, calibrated score and stat score, all kept
 * as strings.
 */
package com.altetro.rebirth.activity.evaluate.po;

import java.io.Serializable;

public class CatStatPo implements Serializable {    
      
	private static final long serialVersionUID = 1L;

	public String id;

    public String catName;
    
    public String evaluateScore;
    
    public String evaluateScoreCalibration;
    
    public String statScore;
}
