package app.session;

/**
 * Represents file metadata.
 */
public class FileMetadata {

	private String name;
	private int revision;
	private String mime;
	private TaskState type;
	private int flags;
	private String url;
	private String description;
	private ConflictInfo owner;
	private int count;

	/**
	 * Creates a new file metadata object from a path.
	 *
	 * @param url representing the formatted uri.
	 * @return a file metadata object.
	 */
	public static FileMetadata fromPath(String url) {
		// Splits on "/" and reads segments 1 and 3, so "/report/x/7" gives name "report" and
		// revision 7. Fewer than four segments throws ArrayIndexOutOfBoundsException, and a
		// non-numeric fourth segment throws NumberFormatException.
		FileMetadata item = new FileMetadata();
		String[] formats = url.split("/");

		item.setName(formats[1]);
		item.setRevision(Integer.parseInt(formats[3]));
		return item;
	}

	public ConflictInfo getOwner() {
		return owner;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setOwner(ConflictInfo owner) {
		this.owner = owner;
	}

	public void setType(TaskState status) {
		this.type = status;
	}

	public String getDescription() {
		return description;
	}

	public void setRevision(int chunkSize) {
		this.revision = chunkSize;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public int getCount() {
		return this.count;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMime(String format) {
		this.mime = format;
	}

	public int getRevision() {
		return revision;
	}

    public void setUrl(String url) {
        this.url = url;
    }

	public String getMime() {
		return mime;
	}

	/**
	 * Sets the name of the file.
	 *
	 * @param name of the file.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public TaskState getType() {
		return type;
	}
}
