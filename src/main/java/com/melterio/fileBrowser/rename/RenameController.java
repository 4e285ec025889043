package com.melterio.fileBrowser.rename;

import app.item.ItemLocation;
import app.item.ItemQuery;
import app.session.ServiceRegistry;
import app.session.FileMetadata;
import app.session.SharedItem;
import app.session.StringUtils;
import app.transport.Task;

import com.melterio.fileBrowser.create.PresenterBase;

/**
 * The presenter class for a rename operation.
 * <p>
 * UI specific classes call this class when they want to request resource information or trigger it for a rename operation.
 * This class, in coordination with task runner, will run the actual commands, and update the dialog manager with the task status, as well as results.
 * </p>
 */
public class RenameController extends PresenterBase<RenameListener> implements RenameDialogHost {
    SharedItem resource;
    private Task taskRunner;

    public RenameController(ServiceRegistry context, RenameListener view, Task taskRunner) {
        super(context, view);
        this.taskRunner = taskRunner;
    }
        
    /**
     * Returns the text after the last dot, e.g. "pdf" for "a.b.pdf". It is only called once
     * hasExtension is true.
     */
    private String getExtension(String name) {
        return name.substring(name.lastIndexOf(".") + 1, name.length());
    }

    /**
     * A name has an extension only if its last dot is neither first nor last: "a.txt" has one,
     * ".profile" and "notes." do not.
     */
    private boolean hasExtension(String name) {
    	int dotIndex = name.lastIndexOf(".");
    	if (dotIndex < 0) {
    		return false;
    	}
    	if (dotIndex == 0) {
    		return false;
    	}
    	if(dotIndex == name.length() - 1) {
    		return false;
    	}
    
    	return true;
    }

    /**
     * Schedule a task that fetches the resource information.
     *
     * @param info Information about the object being renamed.
     */
    public void fetchDetails(FileMetadata info) {
        // The fetch is scheduled with the metadata and then started at once by execute.
        taskRunner.init(context,
                            info,
                            300,
                            new RenameTaskListener(this));
        taskRunner.execute();
    }

    /**
     * Called with the resource the user wants to rename.
     *
     * @param resource Information about the resource.
     */
    @Override
    public void onResourceLoaded(SharedItem resource) {
        this.resource = resource;
        String extension = StringUtils.getFileExtension(this.resource.token);
        // A missing extension becomes empty, which onRenameSubmitted treats as having no extension
        // to protect.
        if (extension == null) extension = "";
        view.onRenameInput(this.resource.href, this.resource.token, extension, this.resource.isPublic, RenameResult.OK);
    }

    /**
     * This method requests that the resource is renamed on the server.
     * <p>
     * Requests for a command to be run which will take care of this request.
     * </p>
     */
    @Override
    public void onRenameRequested(String parentFolderPath, String resourcePath, String resourceRootPath, String newResourcePath) {
        // Surrounding whitespace is not part of the new name
        newResourcePath = newResourcePath.trim();
        // Progress starts before the branch. The no-op branch hides it again immediately.
        view.onProgress();
        // The comparison follows the trim, so "a.txt " against "a.txt" sends no request.
        if (!resourcePath.equals(newResourcePath)) {
            ItemQuery.ItemRequest cmd = new ItemQuery.ItemRequest();
            cmd.item = new ItemLocation(parentFolderPath, resourcePath, resourceRootPath, newResourcePath);
            api.execute(cmd, context, new RenameTaskCallback(this, parentFolderPath));
        }
        else {
            view.hideProgress();
        }
    }

    @Override
    public void onRenameSubmitted(String resourceParentPath,
                                  String resourceName, 
                                  String fileExtension,
                                  boolean isFolder,
                                  String resourceRootPath,
                                  String newResourceName) {
		// Folders and files without an extension skip the checks and are renamed directly.
		if (!isFolder && fileExtension != null && !fileExtension.isEmpty()) {
	        if (!hasExtension(newResourceName.trim())) {
	        	view.onRemoveExtensionPrompt(resourceParentPath, resourceName, newResourceName);
	        	// Stops here to wait for the user. Confirming comes back through
	        	// onRenameRequested.
	        	return;
	        }
	        else {
	        	String newFileExtension = getExtension(newResourceName.trim());
	        	// The comparison is case-sensitive, so "TXT" against "txt" triggers the change
	        	// prompt.
	        	if(!newFileExtension.equals(fileExtension)){
	        		view.onChangeExtensionPrompt(resourceParentPath, resourceName, newResourceName, newFileExtension);
	        		return;
	        	}
	        }
        } 
        onRenameRequested(resourceParentPath, resourceName, resourceRootPath, newResourceName);
    }        
}
