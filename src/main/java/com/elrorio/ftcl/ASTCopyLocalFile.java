/*
 * Syntax-tree node for copying a local file, holding source and destination file names that start
 * null; the visitor's ASTCopyLocalFile overload receives the node through jjtAccept.
 */
package com.elrorio.ftcl;

public class ASTCopyLocalFile extends SimpleNode {

    public ASTCopyLocalFile(int id) {
        super(id);
    }

    public ASTCopyLocalFile(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    /**
     * The two names are independent, and nothing in this class requires either to be set before
     * dispatch.
     */
    private String sourceFile;
    private String destinationFile;

    public String getDestinationFile() {
        return this.destinationFile;
    }

    public String getSourceFile() {
        return this.sourceFile;
    }

    public void setDestinationFile(String newValue) {
        this.destinationFile = newValue;
    }

    public void setSourceFile(String newValue) {
        this.sourceFile = newValue;
    }

}
