/*
 * Plain device record whose id, picto, nom and dateSynchro start as empty strings or 0, so getters
 * return non-null values unless a setter is given null.
 */
package com.landato.wellnesscoach.entity;

public class MTDevice {
	
	private String id="";
	private int picto=0;
	private String nom="";
	private String dateSynchro="";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPicto() {
		return picto;
	}
	public void setPicto(int picto) {
		this.picto = picto;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public String getDateSynchro() {
		return dateSynchro;
	}
	public void setDateSynchro(String dateSynchro) {
		this.dateSynchro = dateSynchro;
	}

}
