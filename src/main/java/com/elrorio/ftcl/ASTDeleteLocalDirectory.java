/*
 * Syntax-tree node for deleting a local directory; it keeps one directory name, null until set,
 * and its jjtAccept routes to the matching visitor overload.
 */
package com.elrorio.ftcl;

public class ASTDeleteLocalDirectory extends SimpleNode {

    public ASTDeleteLocalDirectory(int id) {
        super(id);
    }

    public ASTDeleteLocalDirectory(FTCLParser p, int id) {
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
