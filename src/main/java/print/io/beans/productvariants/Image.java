/*
 * Holder for one order image, set once by the constructor and never changed. When built from an
 * upload answer its export JSON is null, and the URL or thumbnail may be null too if the answer
 * lacks them.
 */
package print.io.beans.productvariants;

/**
 * An image of an order item: its index, the URL of the stored file, the export description
 * (JSON text of the image manipulation) and a thumbnail URL.
 */
public class Image {

	private int index;
	private String url;
	private String exportJson;
	private String thumbnailUrl;

	public Image(int index, String url, String exportJson, String thumbnailUrl) {
		this.index = index;
		this.url = url;
		this.exportJson = exportJson;
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getIndex() { return index; }
	public String getUrl() { return url; }
	public String getExportJson() { return exportJson; }
	public String getThumbnailUrl() { return thumbnailUrl; }
}
