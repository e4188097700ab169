/*
 * Syntax-tree node for downloading a directory, storing the directory name, null until
 * setDirectory runs, and dispatching visits to the ASTDownloadDir overload of the visitor.
 */
package com.elrorio.ftcl;

public class ASTDownloadDir extends SimpleNode {

    public ASTDownloadDir(int id) {
        super(id);
    }

    public ASTDownloadDir(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String directory;

    public String getDirectory() {
        return this.directory;
    }

    public void setDirectory(String newValue) {
        this.directory = newValue;
    }

}
