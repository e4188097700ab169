/*
 * Syntax-tree node for an upload, carrying a file name and a destination, both null until their
 * setters run, and dispatching visits to the visitor's ASTUpload overload.
 */
package com.elrorio.ftcl;

public class ASTUpload extends SimpleNode {

    public ASTUpload(int id) {
        super(id);
    }

    public ASTUpload(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String file;
    private String destination;

    public String getFile() {
        return this.file;
    }

    public void setFile(String newValue) {
        this.file = newValue;
    }

    public String getDestination() {
        return this.destination;
    }

    public void setDestination(String newValue) {
        this.destination = newValue;
    }

}
