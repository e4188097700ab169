package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoResponse;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.LineReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard-Interactive authentication method implementation.
 * Used for single-run authentication from console applications.
 *
 * @see AuthenticationRequest
 */
public class ConsoleKBIRequest extends AbstractKBIRequest {

	public ConsoleKBIRequest() {
		super();
	}

	public ConsoleKBIRequest(ConsoleKBIRequest that) {
		super(that);
	}

	public Object clone() {
		return new ConsoleKBIRequest(this);
	}

	/**
	 * Prints the server's name and instruction, then reads one line per prompt, in order. The
	 * reply holds exactly as many answers as there are prompts. If there are zero prompts, an
	 * empty reply is still sent.
	 */
	protected Message processServerRequest(SshMsgUserauthInfoRequest serverRequest)
		throws IOException {
		System.out.println(serverRequest.getName());
		System.out.println(serverRequest.getInstruction());
		SshMsgUserauthInfoRequest.Prompt[] prompts = serverRequest.getPrompts();
		// Read byte by byte, so that the input after each line is left in System.in for the next
		// prompt or server request.
		LineReader reader = new LineReader(System.in, System.getProperty("line.separator").toCharArray());
		List responses = new ArrayList();
		for (int i = 0; i < prompts.length; i++) {
			System.out.print(prompts[i].getPromptString());
			// readLine returns null at end of input, and that null is stored as the answer.
			responses.add(reader.readLine());
		}
		return new SshMsgUserauthInfoResponse((String[]) responses.toArray(new String[responses.size()]));
	}

}
