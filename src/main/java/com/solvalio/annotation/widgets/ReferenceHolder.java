package com.solvalio.annotation.widgets;

import com.solvalio.document2.FormContent;

public class ReferenceHolder {

	private FormContent initial;
	private FormContent current;
	private FormContent source;
	
	/**
	 * All three references start as the same FormContent. current and source can change later,
	 * while initial never does.
	 */
	public ReferenceHolder(FormContent f){
		
		this.current = f;
		this.source = f;
		this.initial = f;
	}
	
	public void setCurrent(FormContent f){
		this.current = f;
	}
	
	public void setSource(FormContent f){
		this.source = f;
	}
	
	public FormContent getInitial(){
		return initial;
	}

	/**
	 * The normal appearance (/AP /N), which is what the field shows when it is not hovered or pressed.
	 */
	public FormContent getContent(){
		return initial;
	}

}
