package org.talvevan.ide.pack.source.repository;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import com.vdurmont.semver4j.Semver;

/**
 * A copy of one version row of the package tree, kept while the rows are sorted by version: its
 * data, column texts, status colour and status image.
 */
public class TreeItemDto {
	private Semver version;
	private Object data;
	private List<String> text;
	private Color color;
	private Image image;

	public Semver getVersion() {
		return version;
	}
	public void setVersion(Semver version) {
		this.version = version;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	public List<String> getText() {
		return text;
	}
	public void setText(List<String> text) {
		this.text = text;
	}
	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
}
